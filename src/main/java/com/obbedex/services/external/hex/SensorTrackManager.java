/*
 * Keeps one process-wide SensorTrackApiProxy and lets callers install an interceptor on it; the
 * nested holder class creates the single instance when getInstance is first called.
 */
package com.obbedex.services.external.hex;

import com.obbedex.services.bridge.SensorTrackApiProxy;

/**
 * 神策数据埋点api
 */

public class SensorTrackManager {
  private final SensorTrackApiProxy sensorTrackApi = new SensorTrackApiProxy();

  public static class InstanceHolder {
    public static SensorTrackManager instance = new SensorTrackManager();
  }

  public static SensorTrackManager getInstance() {
    return InstanceHolder.instance;
  }

  private SensorTrackManager() {

  }

  public void setInterceptor(SensorTrackApi sensorTrackInterceptor) {
    sensorTrackApi.setSensorTrackInterceptor(sensorTrackInterceptor);
  }


}
