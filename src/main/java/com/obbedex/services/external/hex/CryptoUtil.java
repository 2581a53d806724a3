/*
 * Encrypts and decrypts local data with AES in CBC mode under one key per install. getKey loads
 * the 16-byte key from the app's private preferences, or creates and stores a random one, and
 * caches it in a static field, so later calls skip the preferences. encrypt and decrypt then take
 * that key. Each output of encrypt is a fresh random 16-byte IV followed by the ciphertext, which
 * is the layout decrypt splits apart again.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地数据加解密：AES/CBC，随机IV放在密文前面。密钥首次使用时随机生成并保存在应用私有目录。
 */
public class CryptoUtil {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static SecretKeySpec sKey;

    /**
     * A random UUID's 32 hex digits with the dashes removed.
     */
    public static String generateDeviceId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Synchronized, so concurrent first calls do not each create and store a different key.
     */
    public static synchronized SecretKeySpec getKey(Context context) {
        if (sKey != null) {
            return sKey;
        }
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("mumu_sdk_crypto", Context.MODE_PRIVATE);
        byte[] raw = null;
        String stored = sp.getString("mumu_local_key", null);
        if (stored != null) {
            raw = Base64.decode(stored, Base64.NO_WRAP);
        }
        // A missing or wrong-length stored value is replaced by a new random key, and data
        // encrypted under the old key no longer decrypts.
        if (raw == null || raw.length != 16) {
            raw = DigestUtil.randomBytes(16);
            // commit writes synchronously, so the key is stored before any data is encrypted with
            // it.
            sp.edit().putString("mumu_local_key", Base64.encodeToString(raw, Base64.NO_WRAP)).commit();
        }
        sKey = new SecretKeySpec(raw, "AES");
        return sKey;
    }

    public static byte[] encrypt(byte[] data, SecretKeySpec key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            byte[] iv = DigestUtil.randomBytes(IV_LENGTH);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(data);
            // Example: 20 bytes of data pad to 32 bytes of ciphertext, so the output is 16 + 32 =
            // 48 bytes.
            byte[] out = new byte[IV_LENGTH + body.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(body, 0, out, IV_LENGTH, body.length);
            return out;
        } catch (Exception e) {
            SdkLog.logException(e);
            return null;
        }
    }

    /**
     * Null when the data is too short or does not decrypt with the key.
     */
    public static byte[] decrypt(byte[] data, SecretKeySpec key) {
        // Input no longer than the IV has no ciphertext after it. A wrong key or altered bytes
        // throw inside the try, and those errors are logged and give null too.
        if (data == null || key == null || data.length <= IV_LENGTH) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(Arrays.copyOfRange(data, 0, IV_LENGTH)));
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (Exception e) {
            SdkLog.logException(e);
            return null;
        }
    }
}
