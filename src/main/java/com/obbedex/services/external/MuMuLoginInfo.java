/*
 * Plain holder the game receives after a login, filled by LoginInfo.convert with code 0 and the
 * game user's id and token. The login wrapper reads only code, uid and gameUserToken from it, to
 * decide success and start the heartbeat.
 */
package com.obbedex.services.external;

/**
 * The result of a login as the game receives it: code 0 is success.
 */
public class MuMuLoginInfo {

    /**
     * How the user logged in, as decimal text, for example "101".
     */
    private String source;
    /**
     * 0 means success; the login wrapper checks this before showing the ball.
     */
    private int code;
    private String msg;
    /**
     * Comes from LoginInfo's gameUid string, not its numeric uid.
     */
    private String uid;
    /**
     * Passed with uid to the heartbeat when a login succeeds.
     */
    private String gameUserToken;
    private String nickName;
    /**
     * Taken from LoginInfo's token, which logout sets to null.
     */
    private String userToken;
    private boolean bindMobile;
    private boolean setPsw;
    private boolean register;
    private boolean bindWechat;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGameUserToken() {
        return gameUserToken;
    }

    public void setGameUserToken(String gameUserToken) {
        this.gameUserToken = gameUserToken;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public boolean isBindMobile() {
        return bindMobile;
    }

    public void setBindMobile(boolean bindMobile) {
        this.bindMobile = bindMobile;
    }

    public boolean isSetPsw() {
        return setPsw;
    }

    public void setSetPsw(boolean setPsw) {
        this.setPsw = setPsw;
    }

    public boolean isRegister() {
        return register;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }

    public boolean isBindWechat() {
        return bindWechat;
    }

    public void setBindWechat(boolean bindWechat) {
        this.bindWechat = bindWechat;
    }
}
