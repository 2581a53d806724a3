/*
 * Stand-in for the separate shared-SDK app (com.obbedex.shared.sdk), which is not enabled here:
 * the base of its activity controllers, with the lifecycle calls BaseActivityApiProxy forwards.
 * Building one fails, as on a device without the shared app, unless a test's own call to
 * setAvailable(true) says the app is there.
 */
package com.obbedex.shared.services.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BaseActivityApiImpl {

    private static boolean available = false;

    public static void setAvailable(boolean isAvailable) {
        available = isAvailable;
    }

    public BaseActivityApiImpl(Activity activity) {
        if (!available) {
            throw new UnsupportedOperationException("shared SDK absent");
        }
    }

    public boolean finish(Activity activity) {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
    }

    public boolean onBackPressed(Activity activity) {
        return false;
    }

    public void onCreate(Bundle savedInstanceState, Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onLowMemory(Activity activity) {
    }

    public void onNewIntent(Intent intent, Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState, Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onSaveInstanceState(Bundle outState, Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }
}
