/*
 * Hashes bytes to a 16-byte MD5 digest and fills new arrays from one shared SecureRandom.
 */
package com.obbedex.services.external.hex;

import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * 摘要（16字节）与随机字节
 */
public class DigestUtil {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            SdkLog.logException(e);
            // Keeps the 16-byte length callers expect, even when no digest can be made.
            return new byte[16];
        }
    }

    public static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        RANDOM.nextBytes(bytes);
        return bytes;
    }
}
