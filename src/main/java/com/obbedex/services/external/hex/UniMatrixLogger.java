/*
 * A static logging front end that forwards to SdkLog under the default tag or a caller's tag.
 * Debug and verbose messages pass only while debugEnabled is true, while info and error messages
 * always pass. Verbose messages are written at the info level, not the debug level.
 */
package com.obbedex.services.external.hex;

/**
 * 日志
 */
public class UniMatrixLogger {

  /**
   * A public, mutable static flag shared by every caller; changing it affects all later debug and
   * verbose calls at once.
   */
  public static boolean debugEnabled = false;

  private final static String TAG = "UniMatrixSDK";

  public static void debug(String message) {
    debugTagged(TAG, message);
  }

  public static void debugTagged(String tag, String message) {
    if (debugEnabled) {
      SdkLog.logDebugAll(tag, message);
    }
  }

  public static void info(String message) {
    infoTagged(TAG, message);
  }

  public static void infoTagged(String tag, String message) {
    SdkLog.logInfoAll(tag, message);
  }

  public static void verbose(String message) {
    verboseTagged(TAG, message);
  }

  public static void verboseTagged(String tag, String message) {
    if (debugEnabled) {
      SdkLog.logInfoAll(tag, message);
    }
  }

  public static void error(String message) {
    errorTagged(TAG, message);
  }

  public static void errorTagged(String tag, String message) {
    SdkLog.logErrorAll(tag, message);
  }
}
