/*
 * Holds one signed-in account as saved on the device. It is Serializable so it can be stored and
 * reloaded, and logout rewrites it with tokens cleared. convert produces the smaller MuMuLoginInfo
 * the game sees, copying only some fields.
 */
package com.obbedex.services.data.bean;

import com.obbedex.services.external.MuMuLoginInfo;

import java.io.Serializable;

/**
 * 保存在本地的一个登录账号
 */
public class LoginInfo implements Serializable {
    /**
     * Fixed so saved accounts keep deserializing after compatible field changes; changing it makes
     * older saved data unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Numeric platform id, distinct from gameUid; convert passes gameUid as the game's uid, not
     * this field.
     */
    private int uid;
    private String token;
    private String platformToken;
    private String gameToken;
    private String gameUid;
    private String username;
    private String userObfId;
    private String mobile;
    /**
     * Cleared by logout while the account stays saved.
     */
    private boolean login;
    private boolean register;
    private boolean bindMobile;
    private boolean setPsw;
    private boolean bindWechat;
    private boolean priorLogin;
    private boolean lastSignInWithPassword;
    /**
     * Public and not copied by convert, so the game never receives it.
     */
    public String matrixToken;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPlatformToken() {
        return platformToken;
    }

    public void setPlatformToken(String platformToken) {
        this.platformToken = platformToken;
    }

    public String getGameToken() {
        return gameToken;
    }

    public void setGameToken(String gameToken) {
        this.gameToken = gameToken;
    }

    public String getGameUid() {
        return gameUid;
    }

    public void setGameUid(String gameUid) {
        this.gameUid = gameUid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserObfId() {
        return userObfId;
    }

    public void setUserObfId(String userObfId) {
        this.userObfId = userObfId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public boolean isRegister() {
        return register;
    }

    public void setRegister(boolean register) {
        this.register = register;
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

    public boolean isBindWechat() {
        return bindWechat;
    }

    public void setBindWechat(boolean bindWechat) {
        this.bindWechat = bindWechat;
    }

    public boolean isPriorLogin() {
        return priorLogin;
    }

    public void setPriorLogin(boolean priorLogin) {
        this.priorLogin = priorLogin;
    }

    public boolean isLastSignInWithPassword() {
        return lastSignInWithPassword;
    }

    public void setLastSignInWithPassword(boolean lastSignInWithPassword) {
        this.lastSignInWithPassword = lastSignInWithPassword;
    }

    /**
     * The login as the game receives it: code 0, the game user and its token, and source telling
     * how the user logged in (e.g. 101 with another app's shared token).
     */
    public MuMuLoginInfo convert(int source) {
        // Fields left out of the result: the numeric uid, platformToken, userObfId, mobile,
        // priorLogin, lastSignInWithPassword and matrixToken.
        MuMuLoginInfo info = new MuMuLoginInfo();
        // Decimal text, for example 101 gives "101".
        info.setSource(String.valueOf(source));
        // Always 0, so any converted login counts as a success in MuMuApiImpl's login wrapper,
        // which starts the heartbeat and shows the ball.
        info.setCode(0);
        info.setMsg("");
        info.setUid(gameUid);
        info.setGameUserToken(gameToken);
        info.setNickName(username);
        info.setUserToken(token);
        info.setBindMobile(bindMobile);
        info.setSetPsw(setPsw);
        info.setRegister(register);
        info.setBindWechat(bindWechat);
        return info;
    }
}
