package com.netease.yofun.external;

import android.app.Activity;
import android.app.Application;

import com.netease.yofun.external.data.ApiInfo;
import com.netease.yofun.external.data.PayInfo;

import java.util.Map;

/**
 * Api implements this by forwarding every call to ApiDispatcher.
 */
public interface HubApi {
  /**
   * Receives the host Application; Api forwards it unchanged.
   */
  void applicationAttach(Application app);

  void applicationCreate(Application app);

  /**
   * 客户端特征信息集合。
   *
   * @return  特征信息键值对集合。
   */
  Map<String, String> clientFeature();

  /**
   * 返回 Application。
   * @return 返回 Application
   */
  Application getApplication();

  /**
   * 获取应用信息
   */
  ApiInfo getInfo();

  /**
   * 初始化
   */
  void init(Activity activity);

  /**
   * 返回是否是插件模式
   */
  boolean isPlugin();

  /**
   * 调起登录
   */
  void login(Activity activity);

  /**
   * 调起注销登录
   */
  void logout(Activity activity);

  /**
   * 调起支付
   *
   * @param activity 当前 Activity
   * @param payInfo  支付信息
   */
  void pay(Activity activity, PayInfo payInfo);

  /**
   * 执行退出操作
   *
   * @param activity 当前 Activity
   */
  void quit(Activity activity);

  /**
   * 注册事件处理方法。
   *
   * @param action 事件处理接口对象
   */
  void register(HubAction action);

  /**
   * 设置客户端特征信息。
   *
   * @param name 特征信息名
   * @param value 特征信息值
   */
  void setClientFeature(String name, String value);

  /**
   * 设置 SDK 为调试模式。
   */
  void setDebugMode(boolean isDebug);

  /**
   * 创建闪屏。
   *
   * @param activity Splash Activity
   */
  void splashCreate(Activity activity);

  /**
   * 注除事件处理方法。
   */
  void unregister(HubAction action);

  /**
   * 提交统计信息。
   *
   * @param activity Activity
   * @param eventInfo 事件信息
   */
  void uploadGameEventInfo(Activity activity, GameEventInfo eventInfo);
}
