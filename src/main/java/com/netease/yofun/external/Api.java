/*
 * Gives the caller one shared entry point whose methods that override HubApi each pass their
 * arguments straight to a single ApiDispatcher held in a static field and return its result
 * unchanged. The instance itself holds no state, so every Api object reaches the same dispatcher.
 * The only logic of its own is displayChannelLogo, which picks a ChannelLogoDisplay routine from
 * an integer. BaseSplashActivity reaches this class through getInstance to register its listener
 * and start the splash.
 */
package com.netease.yofun.external;

import hub.ApiDispatcher;

import android.app.Activity;
import android.app.Application;

import core.ChannelLogoDisplay;

import com.netease.yofun.external.data.ApiInfo;
import com.netease.yofun.external.data.PayInfo;

import java.util.Map;

public final class Api implements HubApi {
  public static final String VERSION="2.0.0.2026082709(10) #b934bfd";
  /**
   * Created once when the class is initialized, before any instance exists, so calls work as soon
   * as getInstance returns.
   */
  private static final HubApi dispatcher = new ApiDispatcher();
  private static Api sInstance;

  /**
   * Returns the existing instance without locking once it is set; otherwise it locks on the class
   * and checks again, so two threads racing on the first call still create just one object.
   */
  public static Api getInstance() {
    if (sInstance != null) {
      return sInstance;
    }
    synchronized (Api.class) {
      if (sInstance == null) {
        sInstance = new Api();
      }
      return sInstance;
    }
  }

  @Override
  public void applicationAttach(Application application) {
    dispatcher.applicationAttach(application);
  }

  @Override
  public void applicationCreate(Application application) {
    dispatcher.applicationCreate(application);
  }

  @Override
  public Map<String, String> clientFeature() {
    return dispatcher.clientFeature();
  }

  /**
   * Type 1 and type 2 select their own routines; any other value, such as 0 or 3, falls to
   * showDefault. onComplete is handed through untouched in every branch.
   */
  public void displayChannelLogo(Activity activity,int type,Runnable onComplete){
    switch (type){
      case 1:
        ChannelLogoDisplay.showType1(activity,onComplete);
        break;
      case 2:
        ChannelLogoDisplay.showType2(activity,onComplete);
        break;
      default:
        ChannelLogoDisplay.showDefault(activity,onComplete);
    }
  }

  @Override
  public Application getApplication() {
    return dispatcher.getApplication();
  }

  @Override
  public ApiInfo getInfo() {
    return dispatcher.getInfo();
  }

  @Override
  public void init(Activity activity) {
    dispatcher.init(activity);
  }

  @Override
  public boolean isPlugin() {
    return dispatcher.isPlugin();
  }

  @Override
  public void login(Activity activity) {
    dispatcher.login(activity);
  }

  @Override
  public void logout(Activity activity) {
    dispatcher.logout(activity);
  }

  @Override
  public void pay(Activity activity, PayInfo payInfo) {
    dispatcher.pay(activity, payInfo);
  }

  @Override
  public void quit(Activity activity) {
    dispatcher.quit(activity);
  }

  @Override
  public void register(HubAction action) {
    dispatcher.register(action);
  }

  @Override
  public void setClientFeature(String name, String value) {
    dispatcher.setClientFeature(name, value);
  }

  @Override
  public void setDebugMode(boolean debugMode) {
    dispatcher.setDebugMode(debugMode);
  }

  /**
   * Still forwarded in full, because BaseSplashActivity starts the splash with it.
   */
  @Override
  @Deprecated
  public void splashCreate(Activity activity) {
    dispatcher.splashCreate(activity);
  }

  @Override
  public void unregister(HubAction action) {
    dispatcher.unregister(action);
  }

  @Override
  public void uploadGameEventInfo(Activity activity, GameEventInfo gameEventInfo) {
    dispatcher.uploadGameEventInfo(activity, gameEventInfo);
  }
}
