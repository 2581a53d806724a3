/*
 * Holds one TrackApiProxy in a singleton and passes the tracker interceptor through to it.
 */
package com.obbedex.services.external.hex;

import com.obbedex.services.bridge.TrackApiProxy;

/**
 * 埋点api (FCount): hands the tracker to the shared SDK through TrackApiProxy
 */

public class TrackManager {
  private final TrackApiProxy trackApi = new TrackApiProxy();

  /**
   * The holder class is initialised on the first getInstance call, which creates the single
   * instance at that point.
   */
  public static class InstanceHolder {
    public static TrackManager instance = new TrackManager();
  }

  public static TrackManager getInstance() {
    return InstanceHolder.instance;
  }

  private TrackManager() {

  }

  public void setInterceptor(TrackerBase trackInterceptor) {
    trackApi.setTrackInterceptor(trackInterceptor);
  }
}
