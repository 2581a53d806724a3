/*
 * Stand-in for the separate shared-SDK app (package com.obbedex.shared.sdk), which is not installed here.
 * Only the members the bridge (com.obbedex.services.bridge) calls.
 */
package com.obbedex.shared.services.sensor;

/** Keeps the sensor tracker the host hands over; the shared app would send its events through it. */
public class SensorTrackApiImpl {

    private static final SensorTrackApiImpl INSTANCE = new SensorTrackApiImpl();

    private SensorTrackInterface mInterceptor;

    public static SensorTrackApiImpl getInstance() {
        return INSTANCE;
    }

    public void setSensorTrackInterceptor(SensorTrackInterface interceptor) {
        mInterceptor = interceptor;
    }

    public SensorTrackInterface getSensorTrackInterceptor() {
        return mInterceptor;
    }
}
