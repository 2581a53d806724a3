/*
 * Stand-in for the separate shared-SDK app (package com.obbedex.shared.sdk), which is not installed here.
 * Only the members the bridge (com.obbedex.services.bridge) calls.
 */
package com.obbedex.shared.services.track;

/** Keeps the tracker the host hands over; the shared app would send its events through it. */
public class TrackApiImpl {

    private static final TrackApiImpl INSTANCE = new TrackApiImpl();

    private TrackApiInterface mInterceptor;

    public static TrackApiImpl getInstance() {
        return INSTANCE;
    }

    public void setInterceptor(TrackApiInterface interceptor) {
        mInterceptor = interceptor;
    }

    public TrackApiInterface getInterceptor() {
        return mInterceptor;
    }
}
