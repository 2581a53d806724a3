package com.obbedex.services.external.hex;

import android.text.TextUtils;

/**
 * Callers test !isValid(...) as "all values are present", so isValid is true as soon as one
 * value is missing.
 */
public class ValueChecker {

    public static boolean isValid(String... values) {
        for (String value : values) {
            if (TextUtils.isEmpty(value)) {
                return true;
            }
        }
        return false;
    }
}
