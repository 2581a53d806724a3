/*
 * Channel splash screen, opened by ExtendAdapter for function 120. When the splash ends it resumes
 * the stored QuickSDK splash. On quit it closes that splash, finishes itself and ends the whole
 * process.
 */
package com.quicksdk.apiadapter.yofun;

import com.netease.yofun.external.BaseSplashActivity;

public class ChannelSplashAcitivity extends BaseSplashActivity {
    @Override
    public void onSplashEnd() {
        ExtendAdapter.getInstance().jumpToMainActivity();
    }

    @Override
    public void onQuit() {
        ExtendAdapter.getInstance().closeQkSplash();
        ChannelSplashAcitivity.this.finish();
        // Terminates the entire process, not just this activity.
        System.exit(0);
    }
}
