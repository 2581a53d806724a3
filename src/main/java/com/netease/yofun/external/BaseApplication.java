package com.netease.yofun.external;

import android.app.Application;
import android.content.Context;

/**
 * Hands the application to Api at attach and at create, as Api requires.
 */
public class BaseApplication extends Application {
  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    Api.getInstance().applicationAttach(this);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    Api.getInstance().applicationCreate(this);
  }
}
