package com.obbedex.services.external.hex;

import java.lang.reflect.Method;

/**
 * Reads Android system properties.
 */
public class SystemProp {

    /**
     * The property's value, or def when it is unset or can't be read.
     */
    public static String get(String key, String def) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class, String.class);
            String value = (String) method.invoke(null, key, def);
            return value == null ? def : value;
        } catch (Throwable e) {
            SdkLog.logException(e);
            return def;
        }
    }
}
