/*
 * Provides DES encryption helpers that carry the ciphertext as hex text. encrypt turns the value
 * into bytes with the platform charset, encrypts them with an 8-byte key and hex-encodes the
 * result through HexCodec; decrypt reverses each step. Each caught failure is logged and returns
 * "", so an empty result cannot be told apart from an error. The instance methods delegate to the
 * static ones with defaultKey.
 */
package com.obbedex.services.external.hex;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES对称加密工具
 */

public class DesCipher {
  /**
   * Key used by the two instance methods; DES needs it to be 8 bytes.
   */
  private static String defaultKey = "CHANGEME";

  public DesCipher() {
    this(defaultKey);
  }

  public DesCipher(String key) {

  }

  private Cipher decryptCipher = null;
  private Cipher encryptCipher = null;

  public static String decrypt(String hex, String key) throws UnsupportedEncodingException {
    byte[] bytesrc = HexCodec.hexToBytes(hex);
    // Here the key is checked by character count, while encrypt checks byte count. A hex string
    // that decodes to null or to no bytes also yields "".
    if (key == null || key.length() != 8 || bytesrc == null || bytesrc.length <= 0) {
      return "";
    }

    try {
      // Uses the same transformation string as encrypt, so both sides get the provider's default
      // mode and padding and stay compatible.
      Cipher cipher = Cipher.getInstance("DES");

      SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "DES");
      cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
      byte[] retByte = cipher.doFinal(bytesrc);
      // Decodes with the platform default charset, matching the getBytes() call in encrypt.
      return new String(retByte);
    } catch (NoSuchAlgorithmException e) {
      SdkLog.logException(e);
    } catch (NoSuchPaddingException e) {
      SdkLog.logException(e);
    } catch (InvalidKeyException e) {
      SdkLog.logException(e);
    } catch (BadPaddingException e) {
      SdkLog.logException(e);
    } catch (IllegalBlockSizeException e) {
      SdkLog.logException(e);
    }
    return "";
  }

  public static String encrypt(String key, String value) {
    try {
      Cipher cipher = Cipher.getInstance("DES");
      byte[] byteKey = key.getBytes();
      // For example, an 8-letter ASCII key gives 8 bytes and passes, while a 7-letter key returns
      // "".
      if (byteKey == null || byteKey.length != 8) {
        SdkLog.logDebugAll("des", "desEncode: 请输入8位密码");
        return "";
      }
      SecretKeySpec secretKeySpec = new SecretKeySpec(byteKey, "DES");

      cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
      byte[] byteContent = value.getBytes();
      if (byteContent == null || byteContent.length <= 0) {
        SdkLog.logDebugAll("des", "desEncode: 请输入要加密内容");
        return "";
      }
      byte[] retByte = cipher.doFinal(byteContent);
      // Ciphertext length is a multiple of the 8-byte DES block, so the hex string is a multiple
      // of 16 characters.
      return HexCodec.bytesToHex(retByte);
    } catch (NoSuchAlgorithmException e) {
      SdkLog.logException(e);
    } catch (NoSuchPaddingException e) {
      SdkLog.logException(e);
    } catch (InvalidKeyException e) {
      SdkLog.logException(e);
    } catch (BadPaddingException e) {
      SdkLog.logException(e);
    } catch (IllegalBlockSizeException e) {
      SdkLog.logException(e);
    } catch (UnsupportedEncodingException e) {
      SdkLog.logException(e);
    }
    return "";
  }

  public String decryptWithDefaultKey(String hex) throws UnsupportedEncodingException {
    return decrypt(hex, defaultKey);
  }

  public String encryptWithDefaultKey(String value) {
    return encrypt(defaultKey, value);
  }
}
