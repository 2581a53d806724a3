package com.obbedex.services.external.hex;

import android.app.Application;
import android.text.TextUtils;

import com.obbedex.services.core.MuMuApiImpl;
import com.netease.gpdd.fcount.AndroidIdOverrider;

/**
 * Supplies the SDK's device id through AndroidIdOverrider. Prefers the
 * session key, then the stored id, then the id read from the application.
 */
public final class AndroidIdProvider implements AndroidIdOverrider {
    /**
     * Single shared instance; the constructor is private.
     */
    public static final AndroidIdProvider INSTANCE = new AndroidIdProvider();

    private AndroidIdProvider() {
    }

    @Override
    public String getAndroidId() {
        // Any throwable, or no id from any source, yields "", so this never returns null.
        try {
            String sessionKey = SdkManager.getInstance().getSessionKey();
            if (!TextUtils.isEmpty(sessionKey)) {
                return sessionKey;
            }
            String stored = DeviceIdentifier.readStoredId();
            if (TextUtils.isEmpty(stored)) {
                Application application = MuMuApiImpl.getApplication();
                stored = application != null ? DeviceIdentifier.readSystemId(application) : null;
            }
            return stored != null ? stored : "";
        } catch (Throwable ignored) {
            return "";
        }
    }
}
