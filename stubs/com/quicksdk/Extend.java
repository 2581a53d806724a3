/* Stand-in for the QuickSDK host framework, which loads the channel adapter; only what the adapter calls or implements. */
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

/** Hands a call on to the host's plugins; this host has none, so the call is only logged. */
public class Extend {
    private static final Extend instance = new Extend();

    public static Extend getInstance() {
        return instance;
    }

    public void callPlugin(Activity activity, int type, Object... args) {
        Log.d("QuickSDK", "callPlugin " + type + " with " + args.length + " argument(s), no plugin installed");
    }
}
