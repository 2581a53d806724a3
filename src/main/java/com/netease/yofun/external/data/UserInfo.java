package com.netease.yofun.external.data;

/**
 * The user a login returns: the channel's uid, replaced by the hub uid once registered.
 */
public class UserInfo {
  private String uid;
  private String nickName;
  private String token;

  public String getUid() {
    return uid;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }

  public String getNickName() {
    return nickName;
  }

  public void setNickName(String nickName) {
    this.nickName = nickName;
  }

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }
}
