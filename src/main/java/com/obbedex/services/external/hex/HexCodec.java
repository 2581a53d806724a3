/*
 * Converts between byte arrays and lowercase hex text, two characters per byte with the high
 * nibble first. Decoding accepts either letter case and reports bad input by returning null
 * instead of throwing.
 */
package com.obbedex.services.external.hex;

import java.io.UnsupportedEncodingException;

/**
 * 十六进制字符串与字节数组互转
 */
public class HexCodec {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Two lowercase hex characters per byte.
     */
    public static String bytesToHex(byte[] bytes) throws UnsupportedEncodingException {
        // Null input gives an empty string, not null.
        if (bytes == null) {
            return "";
        }
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask drops the sign bits the shift carries in: byte 0xff (-1) >> 4 is still -1,
            // and & 0x0f turns it into 15, so 'f'.
            chars[i * 2] = DIGITS[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = DIGITS[bytes[i] & 0x0f];
        }
        return new String(chars);
    }

    /**
     * Null for null, odd-length or non-hex input.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Character.digit gives -1 for a character that is not hex and accepts upper case, so
            // "Ab" gives 10 and 11.
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            // "7f" gives 7 << 4 | 15 = 127; "ff" gives 255, which the cast stores as -1.
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
