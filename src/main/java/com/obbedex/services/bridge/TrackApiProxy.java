/*
 * Installs a wrapper into the shared tracking singleton so that each tracking call made through
 * the shared SDK lands on a caller-supplied tracker. The constructor looks up the singleton once
 * and keeps it for the proxy's life. setTrackInterceptor reads the switches at call time and
 * returns early when sharing is off. Arguments pass through unchanged except Channel values, which
 * go through toLocalChannel, and dynamic-property callbacks, which are wrapped in a local provider
 * that calls them on demand.
 */
package com.obbedex.services.bridge;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import com.obbedex.services.external.hex.TrackerBase;
import com.obbedex.services.external.hex.SensorMode;
import com.obbedex.shared.services.track.Channel;
import com.obbedex.shared.services.track.TrackApiImpl;
import com.obbedex.shared.services.track.TrackApiInterface;

import org.json.JSONObject;

/**
 * Bridges the caller's tracker into the shared SDK, translating each shared Channel into the local
 * SensorMode. It does nothing unless the shared instance exists and both switches are on.
 */
public class TrackApiProxy implements MuMuSharedProxy {

    private final static String TAG = "TrackApiProxy";

    /**
     * Null when TrackApiImpl.getInstance() threw. Because the field is final, the shared tracker
     * never becomes available later in this proxy's life.
     */
    private final TrackApiImpl mShareTrackApi;

    public TrackApiProxy(){
        TrackApiImpl shareTrackApi = null;
        // Catching Throwable means an Error while loading the shared class leaves the proxy
        // disabled instead of failing construction.
        try {
            shareTrackApi = TrackApiImpl.getInstance();
            Log.w(TAG, "TrackApiProxy: get shared TrackApiImpl == " + shareTrackApi);
        } catch (Throwable e) {
            Log.w(TAG, "TrackApiProxy: get shared TrackApiImpl == null (sdkVersion < 387)");
        }
        mShareTrackApi = shareTrackApi;
    }

    @Override
    public boolean enableSharedLibrary() {
        return MuMuSharedClient.isEnableSharedLibrary() && mShareTrackApi != null;
    }

    /**
     * trackInterceptor must be non-null, because the wrapper dereferences it on every forwarded
     * call. The switches are read only here, so if sharing is enabled later, this must be called
     * again to install the wrapper.
     */
    public void setTrackInterceptor(final TrackerBase trackInterceptor) {
        if (!enableSharedLibrary()) {
            return;
        }
        try {
            // Installation failures, including Errors, are printed and swallowed, and the method
            // returns normally.
            mShareTrackApi.setInterceptor(new TrackApiInterface() {

                @Override
                public void init(Context context) {
                    trackInterceptor.init(context);
                }

                @Override
                public void setReportingEnabled(boolean enabled) {
                    trackInterceptor.setReportingEnabled(enabled);
                }

                @Override
                public void setChannel(String channel) {
                    trackInterceptor.setChannel(channel);
                }

                @Override
                public void setOaid(String oaid) {
                    trackInterceptor.setOaid(oaid);
                }

                @Override
                public void login(String id) {
                    trackInterceptor.login(id);
                }

                // Example: setUserId("u1", channel) reaches the tracker as setUserId("u1",
                // toLocalChannel(channel)), so the id is unchanged and only the channel is
                // translated by position.
                @Override
                public void setUserId(String id, Channel channel) {
                    trackInterceptor.setUserId(id, toLocalChannel(channel));
                }

                @Override
                public void logout() {
                    trackInterceptor.logout();
                }

                @Override
                public void showUpWebView(Context context, WebView webView, boolean isSupportJellyBean) {
                    trackInterceptor.showUpWebView(context, webView, isSupportJellyBean);
                }

                // The shared callback is not called here. The local provider calls it each time
                // the tracker asks for dynamic properties, so the values stay current and nothing
                // is cached.
                @Override
                public void registerDynamicSuperProperties(final DynamicPropertiesCallback dynamicPropertiesCallback) {
                    trackInterceptor.registerDynamicSuperProperties(new TrackerBase.SuperPropertiesProvider() {
                        @Override
                        public JSONObject getDynamicSuperProperties() {
                            return dynamicPropertiesCallback.getDynamicSuperProperties();
                        }
                    });
                }

                // Same on-demand bridging as the overload above, with the channel also converted
                // by position.
                @Override
                public void registerDynamicSuperProperties(
                        final DynamicPropertiesCallback dynamicPropertiesCallback, Channel channel) {
                    trackInterceptor.registerDynamicSuperProperties(new TrackerBase.SuperPropertiesProvider() {
                        @Override
                        public JSONObject getDynamicSuperProperties() {
                            return dynamicPropertiesCallback.getDynamicSuperProperties();
                        }
                    }, toLocalChannel(channel));
                }

                @Override
                public void registerStaticSuperProperties(JSONObject superProperties) {
                    trackInterceptor.registerStaticSuperProperties(superProperties);
                }

                @Override
                public void registerStaticSuperProperties(JSONObject superProperties, Channel channel) {
                    trackInterceptor.registerStaticSuperProperties(superProperties, toLocalChannel(channel));
                }

                @Override
                public void setUserProperty(JSONObject properties) {
                    trackInterceptor.setUserProperty(properties);
                }

                @Override
                public void appendUserProperty(JSONObject properties) {
                    trackInterceptor.appendUserProperty(properties);
                }

                @Override
                public void increaseUserProperty(JSONObject properties) {
                    trackInterceptor.increaseUserProperty(properties);
                }

                @Override
                public void setUserPropertyOnce(JSONObject properties) {
                    trackInterceptor.setUserPropertyOnce(properties);
                }

                @Override
                public void track(String event) {
                    trackInterceptor.track(event);
                }

                @Override
                public void track(String event, JSONObject properties) {
                    trackInterceptor.track(event, properties);
                }

                // As in every method here that takes a Channel, an out-of-range channel throws
                // from toLocalChannel before the tracker is reached, so the event is not recorded.
                @Override
                public void track(String event, JSONObject properties, Channel channel) {
                    trackInterceptor.track(event, properties, toLocalChannel(channel));
                }

                @Override
                public void trackTimerStart(String event) {
                    trackInterceptor.trackTimerStart(event);
                }

                @Override
                public void trackTimerEnd(String event) {
                    trackInterceptor.trackTimerEnd(event);
                }

                @Override
                public void trackTimerEnd(String event, JSONObject properties) {
                    trackInterceptor.trackTimerEnd(event, properties);
                }

                @Override
                public void trackFragmentAppViewScreen(Context context) {
                    trackInterceptor.trackFragmentAppViewScreen(context);
                }

                // Forwarded unchanged. This proxy keeps no record of whether the tracker was
                // destroyed and keeps its shared reference.
                @Override
                public void destroy() {
                    trackInterceptor.destroy();
                }

            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps by position, so Channel and SensorMode must declare their constants in the same order.
     * For example, a Channel with ordinal 2 becomes SensorMode.values()[2]. An ordinal at or
     * beyond SensorMode's count throws ArrayIndexOutOfBoundsException. A null channel yields
     * V3_BOTH.
     */
    private static SensorMode toLocalChannel(Channel channel) {
        if (channel == null) {
            return SensorMode.V3_BOTH;
        }
        return SensorMode.values()[channel.ordinal()];
    }
}
