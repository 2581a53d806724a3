/*
 * Returns the MD5 of the app's first signing certificate as 32 lowercase hex digits. Any failure,
 * such as missing package info or an empty signature array, is logged and yields an empty string.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.obbedex.services.core.MuMuApiImpl;

import java.security.MessageDigest;

public class SignatureUtils {
    public static String getLocalSign() {
        String sigName = "";
        try {
            Context context = MuMuApiImpl.getApplication();
            String pkgName = context.getPackageName();
            // GET_SIGNATURES fills signatures for the installed package; only the first entry is
            // hashed.
            PackageInfo p = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            Signature[] sigs = p.signatures;
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(sigs[0].toByteArray());
            sigName = toHexString(messageDigest.digest());
        } catch (Exception e) {
            SdkLog.logError("getLocalSign failed : " + e.getMessage());
        }
        return sigName;
    }

    private static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }

        StringBuilder ret = new StringBuilder(2 * bytes.length);

        for (byte aByte : bytes) {
            // The mask keeps four bits after the shift, since sign extension of a negative byte
            // would otherwise give an index above 15; byte 0xA3 (-93) yields 'a' then '3'.
            int b = 0x0f & (aByte >> 4);
            ret.append("0123456789abcdef".charAt(b));
            b = 0x0f & aByte;
            ret.append("0123456789abcdef".charAt(b));
        }

        return ret.toString().trim();
    }
}
