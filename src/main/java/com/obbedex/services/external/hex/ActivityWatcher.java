/*
 * Tracks one activity through the Application's lifecycle callbacks. watch records the activity,
 * its class and a callback, and registers the listener only once. onActivityDestroyed clears the
 * recorded activity, and a later creation of the same class from saved state then fires the
 * callback. unwatch unregisters the listener and clears every field, so nothing fires after it.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Watches one activity; when the system destroys it and creates it again from saved state, the
 * new instance is handed to the RestoreCallback.
 */
public class ActivityWatcher implements Application.ActivityLifecycleCallbacks {

    public interface RestoreCallback {
        void onRestore(Activity activity);
    }

    private final String tag;
    private Application application;
    private Class<?> watchedClass;
    private Activity watched;
    private RestoreCallback callback;

    public ActivityWatcher(String tag) {
        this.tag = tag;
    }

    public void watch(Activity activity, RestoreCallback restoreCallback) {
        if (activity == null) {
            return;
        }
        // Registering only while no Application is held keeps a second watch call from adding this
        // listener twice.
        if (application == null) {
            application = activity.getApplication();
            application.registerActivityLifecycleCallbacks(this);
        }
        watched = activity;
        watchedClass = activity.getClass();
        callback = restoreCallback;
    }

    public void unwatch(Activity activity) {
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
        }
        application = null;
        watched = null;
        watchedClass = null;
        callback = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Requiring watched to be null makes the callback fire only after the watched instance was
        // destroyed. watched is not set again here, so later restores of that class keep firing
        // until watch is called again.
        if (savedInstanceState != null && watched == null && activity.getClass() == watchedClass && callback != null) {
            SdkLog.logInfoAll(tag, "restore", activity);
            callback.onRestore(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == watched) {
            watched = null;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
