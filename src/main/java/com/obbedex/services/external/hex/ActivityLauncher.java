/*
 * Opens an SDK activity by class name. It logs instead of throwing when there is no Application or
 * the start fails.
 */
package com.obbedex.services.external.hex;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.obbedex.services.core.MuMuApiImpl;

/**
 * Starts an activity of the SDK by its class name from the application context.
 */
public class ActivityLauncher {

    public static void launch(String className) {
        Application application = MuMuApiImpl.getApplication();
        if (application == null) {
            SdkLog.logErrorAll("launch fail, application is null", className);
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(application, className));
            // Android requires this flag to start an activity from a non-activity context such as
            // the Application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            application.startActivity(intent);
        } catch (Exception e) {
            SdkLog.logException(e);
        }
    }
}
