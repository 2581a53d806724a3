/*
 * Logging under one tag: callers pass any values, which are joined with single spaces, and a
 * Throwable is expanded to its full stack trace.
 */
package com.netease.yofun.external;

import android.util.Log;

/**
 * Logs its arguments joined by spaces; v only in debug mode, e always.
 */
public final class Lgs {
  private static final String TAG = "yofun";
  /**
   * Volatile so a change made by setDebug is seen by logging on other threads; it is off until
   * set.
   */
  private static volatile boolean sDebug = false;

  public static void setDebug(boolean debug) {
    sDebug = debug;
  }

  public static void v(Object... args) {
    if (sDebug) {
      Log.v(TAG, join(args));
    }
  }

  public static void e(Object... args) {
    Log.e(TAG, join(args));
  }

  private static String join(Object... args) {
    StringBuilder sb = new StringBuilder();
    for (Object arg : args) {
      // Puts a space before every argument except the first, so ("a", 1) gives "a 1".
      if (sb.length() > 0) {
        sb.append(' ');
      }
      sb.append(arg instanceof Throwable ? Log.getStackTraceString((Throwable) arg) : String.valueOf(arg));
    }
    return sb.toString();
  }
}
