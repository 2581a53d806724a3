/*
 * Stateless static helpers for random and time-stamped values, reading a whole stream into memory,
 * hex-encoding bytes, MD5 hashing and showing the soft keyboard for an edit field.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.os.SystemClock;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MiscUtils {

    public static void logError(Throwable th) {
    }

    /**
     * For positive input the result lies in [0, randomNumber), truncated toward zero; for example,
     * 10 gives 0 to 9.
     */
    public static long randomLong(long randomNumber) {
        return (long) (Math.random() * randomNumber);
    }

    /**
     * Appends the milliseconds since boot, so ("a", "b") at 12345 ms gives "ab12345".
     */
    public static String concatWithTime(String str, String anotherStr) {
        return str + anotherStr + SystemClock.elapsedRealtime();
    }

    /**
     * Reads in 16 KB chunks until end of stream; the caller still owns the stream and must close
     * it.
     */
    public static byte[] readStream(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16384];
        while (true) {
            int count = stream.read(buffer, 0, buffer.length);
            if (count != -1) {
                out.write(buffer, 0, count);
            } else {
                out.flush();
                return out.toByteArray();
            }
        }
    }

    public static String toHexString(byte[] binBuf) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < binBuf.length; i++) {
            // Pads one-digit values so that each byte becomes two characters: 0x0A gives "0a". The
            // & 255 maps negative bytes into 0 to 255, so -1 gives "ff".
            if (Integer.toHexString(binBuf[i] & 255).length() == 1) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(binBuf[i] & 255));
        }
        return sb.toString();
    }

    public static byte[] md5(byte[] inputBuf) {
        MessageDigest instance;
        try {
            instance = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException unused) {
            return inputBuf;
        }
        instance.update(inputBuf);
        return instance.digest();
    }

    public static void showKeyboard(Context context, EditText editText) {
        // Does nothing when either argument is null or the service is not an InputMethodManager.
        // The field is focused first so the keyboard has a target.
        if (!(context == null || editText == null)) {
            Object systemService = context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (systemService instanceof InputMethodManager) {
                editText.requestFocus();
                ((InputMethodManager) systemService).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }
}
