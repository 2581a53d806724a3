/*
 * Application class that only runs the channel library's base application startup.
 */
package com.quicksdk.apiadapter.yofun;

import com.netease.yofun.external.BaseApplication;

public class ChannelApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
