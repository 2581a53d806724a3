package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The lifecycle calls a DelegateActivity forwards. Like ServiceDelegate, only the host's hash code
 * is kept, so a delegate can be matched to its activity without holding a reference to it.
 */
public abstract class ActivityDelegate {

    private final int baseActivityHashCode;

    public ActivityDelegate(Activity activity) {
        this.baseActivityHashCode = activity.hashCode();
    }

    public int getBaseActivityHashCode() {
        return baseActivityHashCode;
    }

    /**
     * Returning true stops the activity's own finish.
     */
    public boolean finish(Activity activity) {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
    }

    /**
     * Returning true skips the activity's default back behaviour.
     */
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
