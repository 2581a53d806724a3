/*
 * Hides a payload inside a padded, checksummed and encrypted block, and builds cache and file
 * paths under a "mumu" subfolder. encodePayload splits the data at one third, puts random filler
 * before, between and after the two pieces, appends a 16-byte digest and encrypts the whole block
 * with the key from CryptoUtil.getKey. decodePayload undoes those steps in reverse and needs the
 * same Context key and layout. The nested CacheDirs helpers resolve the external cache, external
 * files and internal files roots, falling back from one root to another when external storage is
 * unavailable.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

import java.io.File;
import java.util.Arrays;

public class CacheCodec {
    protected Context context;

    CacheCodec(Context context) {
        this.context = context;
    }

    /**
     * Copies source[from, to) into target starting at offset, so the count copied is to - from;
     * bad bounds throw ArrayIndexOutOfBoundsException.
     */
    private void copyRange(byte[] source, int from, int to, byte[] target, int offset) {
        for (int index = from; index < to; index++) {
            target[index - from + offset] = source[index];
        }
    }

    // Layout: 15 random | first third | 17 random | rest | 16 random | 16-byte digest
    byte[] decodePayload(byte[] data) {
        // Returns null on failed decryption, on a block of 64 bytes or fewer (so even an encoded
        // empty payload decodes to null), or on a checksum mismatch. For a 74-byte block, length
        // is 10 and third is 3, so bytes 15-17 and 35-41 are rejoined and bytes 58-73 are checked.
        byte[] decrypted = CryptoUtil.decrypt(data, CryptoUtil.getKey(this.context));
        if (decrypted == null) {
            return null;
        }
        int length = decrypted.length - 64;
        if (length <= 0) {
            return null;
        }
        int third = length / 3;
        byte[] payload = new byte[length];
        copyRange(decrypted, 15, third + 15, payload, 0);
        // The second piece starts after the 17 filler bytes and stops before the last 32 bytes,
        // which hold the tail filler and the checksum.
        copyRange(decrypted, 32 + third, decrypted.length - 32, payload, third);
        byte[] checksum = new byte[16];
        copyRange(decrypted, decrypted.length - 16, decrypted.length, checksum, 0);
        if (Arrays.equals(checksum, DigestUtil.digest(payload))) {
            return payload;
        }
        return null;
    }

    byte[] encodePayload(byte[] data) {
        byte[] digest = DigestUtil.digest(data);
        // The 64 extra bytes are 15 + 17 + 16 of random filler plus 16 of digest. For 10 bytes of
        // data, third is 3 and the block is 74 bytes long.
        byte[] packed = new byte[(data.length + 64)];
        byte[] head = DigestUtil.randomBytes(15);
        byte[] tail = DigestUtil.randomBytes(16);
        byte[] middle = DigestUtil.randomBytes(17);
        int third = data.length / 3;
        copyRange(head, 0, 15, packed, 0);
        copyRange(data, 0, third, packed, 15);
        copyRange(middle, 0, 17, packed, 15 + third);
        // The rest starts at third + 32 because it follows the 15 head bytes and the 17 middle
        // bytes.
        copyRange(data, third, data.length, packed, third + 32);
        copyRange(tail, 0, 16, packed, data.length + 32);
        // Only the first 16 bytes of the digest are stored, and decodePayload checks against this
        // copy.
        copyRange(digest, 0, 16, packed, data.length + 48);
        return CryptoUtil.encrypt(packed, CryptoUtil.getKey(this.context));
    }

    public static class CacheDirs {
        /**
         * Builds cache root + name + separator. With create true, missing folders are made, but
         * the result of mkdirs is ignored, so the File may still not exist.
         */
        public static File getCacheSubdir(Context context, String name, boolean create) {
            StringBuilder sb = new StringBuilder();
            sb.append(getCacheRoot(context));
            sb.append(name);
            sb.append(File.separator);
            String path = sb.toString();
            if (!create) {
                return new File(path);
            }
            File file = new File(path);
            if (file.exists() && file.isDirectory()) {
                return file;
            }
            file.mkdirs();
            return file;
        }

        /**
         * No separator is added after name, so the result can serve as a file path.
         */
        public static String getFilesSubpath(Context context, String name) {
            StringBuilder sb = new StringBuilder();
            sb.append(getFilesRoot(context));
            sb.append(name);
            return sb.toString();
        }

        public static void ensureFilesDir(Context context) {
            File file = new File(getFilesRoot(context));
            if (!file.exists() || !file.isDirectory()) {
                file.mkdirs();
            }
        }

        /**
         * Creates the external "mumu" folder when missing; on fallback, the internal files root is
         * returned without being created.
         */
        public static String getCacheRoot(Context context) {
            String path;
            File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(externalCacheDir.getAbsolutePath());
                sb.append(File.separator);
                sb.append("mumu");
                sb.append(File.separator);
                path = sb.toString();
                File file = new File(path);
                if (!file.exists() || !file.isDirectory()) {
                    file.mkdirs();
                }
            } else {
                path = getFilesRoot(context);
            }
            return path;
        }

        public static String getExternalRoot(Context context) {
            String path;
            // Unlike getCacheRoot, this path is not created here.
            File externalFilesDir = context.getExternalFilesDir("");
            if (externalFilesDir != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(externalFilesDir.getAbsolutePath());
                sb.append(File.separator);
                sb.append("mumu");
                sb.append(File.separator);
                path = sb.toString();
            } else {
                path = getCacheRoot(context);
            }
            return path;
        }

        public static String getFilesRoot(Context context) {
            StringBuilder sb = new StringBuilder();
            sb.append(context.getFilesDir().getAbsolutePath());
            sb.append(File.separator);
            sb.append("mumu");
            sb.append(File.separator);
            return sb.toString();
        }
    }
}
