/*
 * Listeners that a HubApi reports results to; PackInApiImpl calls them on the main thread, and for
 * init, login and pay a code of 0 means success.
 */
package com.netease.yofun.external;

import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;

/**
 * 事件处理接口：SDK 的结果经此回传给注册者。
 */
public interface HubAction {
  void onLogin(int code, String msg, UserInfo userInfo);

  void onLogout(int code);

  void onInit(int code, String msg);

  void onPay(int code, String msg, PayInfo payInfo);

  void onSplash();

  void onQuit(boolean isQuit);

  void onIsShowingSdkUi(boolean isShowing);
}
