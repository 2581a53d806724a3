package com.netease.yofun.external;

/**
 * Hub 特征类。<br>
 * 影响 Hub SDK 的一系列特性。
 *
 */
public class HubFeature {
  /**
   * 操作。<br>
   * 关闭操作。
   */
  public static final String OP_OFF = "0";
  /**
   * 操作。<br>
   * 启用操作。
   */
  public static final String OP_ON = "1";

  /**
   * 启用 shared library 支持。
   */
  public static final String ENABLE_SHARED_LIBRARY = "enable_shared_library";

  /**
   * 禁用游戏内置 webview 复用。
   */
  public static final String DISABLE_GAMEACTIVITY_WEBVIEW_REUSE = "disable_game_webview_reuse";

  /**
   * 禁用切换账号
   */
  public static final String DISABLE_SWITCH_ACCOUNT = "disable_switch_account";

  /**
   * 禁用 WebView 预加载
   */
  public static final String DISABLE_WEBVIEW_PRELOAD_V2 = "disable_webview_preload_v2";

  /**
   * Feature key with no description; like the others it takes OP_ON or OP_OFF as its value.
   */
  public static final String DISABLE_ID_REGISTRATION = "disable_id_registration";

  /**
   * Feature key, set the same way with OP_ON or OP_OFF.
   */
  public static final String DISABLE_LIFECYCLE_VIEW = "disable_lifecycle_view";

  /**
   * 屏蔽登录界面关闭
   */
  public static final String DISABLE_LOGIN_CLOSE = "disable_login_close";
}
