/* Stand-in for the QuickSDK host framework, which loads the channel adapter; only what the adapter calls or implements. */
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

/** The host's splash screen: startSplash ends it and hands over to the game. */
public class QuickSdkSplashActivity extends Activity {
    public void startSplash() {
        Log.d("QuickSDK", "splash done, starting the game");
        finish();
    }
}
