/*
 * Stand-in for the separate shared-SDK app (com.obbedex.shared.sdk), which is not enabled here:
 * the base of its service controllers, with the calls BaseServiceApiProxy forwards. Building one
 * fails, as on a device without the shared app, unless a test's own call to setAvailable(true)
 * says the app is there.
 */
package com.obbedex.shared.services.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BaseServiceApiImpl {

    private static boolean available = false;

    public static void setAvailable(boolean isAvailable) {
        available = isAvailable;
    }

    public BaseServiceApiImpl(Service service) {
        if (!available) {
            throw new UnsupportedOperationException("shared SDK absent");
        }
    }

    public void onCreate(Service service) {
    }

    public int onStartCommand(Intent intent, int flags, int startId, Service service) {
        return Service.START_NOT_STICKY;
    }

    public void onDestroy(Service service) {
    }

    public IBinder onBind(Intent intent, Service service) {
        return null;
    }

    public boolean onUnbind(Intent intent, Service service) {
        return false;
    }
}
