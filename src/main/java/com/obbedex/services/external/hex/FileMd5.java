/*
 * Checks a file against an expected MD5 by streaming it through a digest in 8 KB chunks and
 * comparing the lowercase hex result case-insensitively. A missing path, a directory, a read error
 * or an empty expected value all make verification fail.
 */
package com.obbedex.services.external.hex;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileMd5 {

    private static String computeMd5(File file) {
        if (file == null || !file.exists() || !file.isFile()) {
            // An empty result never matches, because verifyMd5 rejects an empty target before
            // hashing.
            return "";
        }
        String result;
        MessageDigest md5;
        int len;
        InputStream inputStream = null;
        byte[] buffer = new byte[8 * 1024];
        try {
            md5 = MessageDigest.getInstance("MD5");
            inputStream = new FileInputStream(file);
            // read returns -1 at end of stream; a zero count cannot occur with this non-empty
            // buffer.
            while ((len = inputStream.read(buffer)) > 0) {
                md5.update(buffer, 0, len);
            }
            BigInteger bi = new BigInteger(1, md5.digest());
            // BigInteger drops leading zero bytes, so the hex is padded to 32 digits: a digest
            // starting with byte 0x0a prints 31 digits and gains one leading '0'.
            result = String.format("%32s", bi.toString(16)).replace(' ', '0');
        } catch (IOException e) {
            SdkLog.logException(e);
            return "";
        } catch (NoSuchAlgorithmException e) {
            SdkLog.logException(e);
            return "";
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }

        return result;
    }

    public static boolean verifyMd5(File file, String target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        }
        String md5 = computeMd5(file);
        // equalsIgnoreCase lets an uppercase target match the lowercase digest.
        return target.equalsIgnoreCase(md5);
    }
}
