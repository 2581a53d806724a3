package com.obbedex.services.external.hex;

import android.text.TextUtils;

/**
 * isValid is true when every value is present (none null or empty).
 */
public class ValueChecker {

    public static boolean isValid(String... values) {
        for (String value : values) {
            if (TextUtils.isEmpty(value)) {
                return false;
            }
        }
        return true;
    }
}
