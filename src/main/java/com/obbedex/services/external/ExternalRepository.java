package com.obbedex.services.external;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.hex.SdkLog;

/**
 * Settings the game gives the SDK in its manifest.
 */
public class ExternalRepository {

    /**
     * True when the game's manifest meta-data "mumu_pre_release_service" is true. A null context
     * reads the SDK's application.
     */
    public static boolean isUsingPreReleaseService(Context context) {
        try {
            Context ctx = context != null ? context : MuMuApiImpl.getApplication();
            if (ctx == null) {
                return false;
            }
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null && info.metaData.getBoolean("mumu_pre_release_service", false);
        } catch (Exception e) {
            SdkLog.logException(e);
            return false;
        }
    }
}
