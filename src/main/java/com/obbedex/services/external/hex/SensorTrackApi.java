/*
 * Abstract front of the sensors tracker: a subclass implements every abstract call. The two
 * concrete overloads exist so that bridge-side names reach the implemented methods.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * The sensors tracker's calls. The bridge (SensorTrackApiProxy) calls track(String) and
 * trackTimerEnd(String, JSONObject): they hand on to trackEvent and trackEventWithProperties.
 */
public abstract class SensorTrackApi {

    public abstract void trackFragmentAppViewScreen(Context context);

    public abstract void showUpWebView(Context context, WebView webView, boolean isSupportJellyBean);

    public abstract void startWithConfigOptions(Context context, String serverUrl);

    public abstract void registerDynamicSuperProperties(TrackerBase.SuperPropertiesProvider superProperties);

    public abstract void login(String loginId);

    public abstract void track(String eventName, JSONObject properties);

    public abstract void registerSuperProperties(JSONObject superProperties);

    public abstract void trackEvent(String eventName);

    public abstract void trackEventWithProperties(String name, JSONObject properties);

    public abstract void trackTimerEnd(String name);

    public abstract void trackTimerStart(String name);

    /**
     * This goes to trackEvent, not to track(eventName, properties), so no properties are sent.
     */
    public void track(String eventName) {
        trackEvent(eventName);
    }

    /**
     * The event is recorded through trackEventWithProperties; trackTimerEnd(name) is not called
     * here.
     */
    public void trackTimerEnd(String name, JSONObject properties) {
        trackEventWithProperties(name, properties);
    }
}
