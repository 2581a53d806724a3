/*
 * Logs elapsed times between named checkpoints on a shared instance. start() resets both clocks.
 * mark() logs the time since start and since the previous mark, then advances. For example, start
 * at 1000, a mark "a" at 1250 and then a mark "b" at 1400 log total 400 and "a->b:150ms".
 */
package com.obbedex.services.external.hex;

import android.os.SystemClock;

/**
 * 耗时代码打点
 */

public class TimeKeeper {
  private long startTime = 0, lastTime = 0;
  private String lastLabel = null;

  public static TimeKeeper getInstance() {
    if (instance != null)
      return instance;
    synchronized (TimeKeeper.class) {
      if (instance == null) {
        instance = new TimeKeeper();
      }
      return instance;
    }
  }

  private static TimeKeeper instance;

  public void mark(String label, String tag) {
    long now = SystemClock.elapsedRealtime();
    SdkLog.logDebugAll("timekeeping", "total:" + (now - startTime) + "ms", lastLabel + "->" + label + ":" + (now - lastTime) + "ms", tag);
    lastTime = now;
    lastLabel = label;
  }

  public void start() {
    // Before start() both times are 0, so mark() would report the device's whole elapsed realtime.
    lastTime = startTime = SystemClock.elapsedRealtime();
    lastLabel = "start";
    SdkLog.logDebugAll("timekeeping", "start");
  }
}
