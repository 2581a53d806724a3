/*
 * isValid reads the running app's first signing certificate, turns its MD5 into a 32-character
 * lowercase hex string, and checks whether that string is one of the entries in the server's list.
 * Any failure while reading the signature gives an empty local value, which never matches.
 */
package common;

import android.app.Application;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.Lgs;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Compares the lowercase hex MD5 of the app's signing certificate with the server's list, which
 * ConfigLoader saves joined by the two characters \|.
 */
public final class SignatureChecker {
    public static boolean isValid(String sign) {
        if (TextUtils.isEmpty(sign)) {
            return false;
        }
        String local = localSign();
        // An empty local value returns false here, so a failed read cannot match an empty entry
        // produced by the split.
        return !local.isEmpty() && Arrays.asList(sign.split(Pattern.quote("\\|"))).contains(local);
    }

    private static String localSign() {
        try {
            Application app = Api.getInstance().getApplication();
            Signature[] sigs = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // Only the first certificate is hashed, even when the package reports several.
            byte[] digest = MessageDigest.getInstance("MD5").digest(sigs[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff and %02x gives two lowercase hex digits per byte and keeps
                // leading zeros.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Lgs.e("read signature fail", e);
            return "";
        }
    }
}
