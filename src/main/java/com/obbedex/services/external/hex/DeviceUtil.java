/*
 * Two small device queries: a display name made of the manufacturer and model, and whether a
 * package is installed, which is asked of the package manager.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class DeviceUtil {

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Exception e) {
            SdkLog.logException(e);
            return false;
        }
    }
}
