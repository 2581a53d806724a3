package com.obbedex.services.external.hex;

import android.app.Application;
import android.provider.Settings;

import com.obbedex.services.core.MuMuApiImpl;

/**
 * Device ids: the one the SDK stored, and the system's Android id.
 */
public class DeviceIdentifier {

    /**
     * The device id in the SDK's id cache, or null; never creates one.
     */
    public static String readStoredId() {
        Application application = MuMuApiImpl.getApplication();
        if (application == null) {
            return null;
        }
        return new IdCache(application).load();
    }

    public static String readSystemId(Application application) {
        return Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
