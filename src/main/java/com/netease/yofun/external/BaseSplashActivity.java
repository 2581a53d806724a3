/*
 * Forms the base of a splash screen, which subclasses finish by supplying onQuit and onSplashEnd.
 * onCreate shows a layout looked up by name, registers a SplashListener with the Api singleton and
 * then starts the splash. A finished splash calls onSplashEnd and closes the activity, and only an
 * aborted quit reaches onQuit. onDestroy unregisters the same listener.
 */
package com.netease.yofun.external;

import android.app.Activity;
import android.os.Bundle;

import core.SplashListener;

public abstract class BaseSplashActivity extends Activity {

  private HubAction mAction;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getIdentifier returns 0 when the app's package holds no layout by this name.
    int layoutId = getResources().getIdentifier("netease_yofun_splash_activity_layout", "layout", getPackageName());
    setContentView(layoutId);
    mAction = new SplashListener() {
      @Override
      public void onQuit(boolean aborted) {
        if (aborted) {
          BaseSplashActivity.this.onQuit();
        }
      }
      @Override
      public void onSplash() {
        BaseSplashActivity.this.onSplashEnd();
        BaseSplashActivity.this.finish();
      }
    };
    // The listener is registered before splashCreate, so it is already in place for any callback
    // the splash triggers.
    Api.getInstance().register(mAction);
    Api.getInstance().splashCreate(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (mAction != null) {
      Api.getInstance().unregister(mAction);
    }
  }

  public abstract void onQuit();
  public abstract void onSplashEnd();
}
