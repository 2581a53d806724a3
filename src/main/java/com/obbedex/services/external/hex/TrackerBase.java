package com.obbedex.services.external.hex;

import android.content.Context;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Base of the SDK's trackers. Every call is a no-op unless a tracker overrides it. The bridge
 * (TrackApiProxy) calls the registerStatic/registerDynamic names, the trackers implement
 * registerSuperProperties/setSuperPropertiesProvider: the former hand on to the latter.
 */
public abstract class TrackerBase {

    /** Dynamic super properties, read again on every event. */
    public interface SuperPropertiesProvider {
        JSONObject getDynamicSuperProperties();
    }

    /** What a session hands the trackers when it starts; a null field is left as it is. */
    public static class SessionConfig {
        public String channel;
        public String oaid;
        public JSONObject superProperties;
        public SuperPropertiesProvider superPropertiesProvider;
    }

    public void init(Context context) {
    }

    public void destroy() {
    }

    public void setReportingEnabled(boolean enabled) {
    }

    public void setChannel(String channel) {
    }

    public void setOaid(String oaid) {
    }

    public void login(String id) {
    }

    public void setUserId(String id, SensorMode mode) {
    }

    public void logout() {
    }

    public void showUpWebView(Context context, WebView webView, boolean isSupportJellyBean) {
    }

    public void registerSuperProperties(JSONObject properties) {
    }

    public void setSuperPropertiesProvider(SuperPropertiesProvider provider) {
    }

    public void registerStaticSuperProperties(JSONObject properties) {
        registerSuperProperties(properties);
    }

    public void registerStaticSuperProperties(JSONObject properties, SensorMode mode) {
        registerSuperProperties(properties);
    }

    public void registerDynamicSuperProperties(SuperPropertiesProvider provider) {
        setSuperPropertiesProvider(provider);
    }

    public void registerDynamicSuperProperties(SuperPropertiesProvider provider, SensorMode mode) {
        setSuperPropertiesProvider(provider);
    }

    public void setUserProperty(JSONObject properties) {
    }

    public void setUserPropertyOnce(JSONObject properties) {
    }

    public void increaseUserProperty(JSONObject properties) {
    }

    public void appendUserProperty(JSONObject properties) {
    }

    /** A call without a mode goes to both, as a shared-side call without a channel does. */
    public void track(String event) {
        track(event, null, SensorMode.V3_BOTH);
    }

    public void track(String event, JSONObject properties) {
        track(event, properties, SensorMode.V3_BOTH);
    }

    public void track(String event, JSONObject properties, SensorMode mode) {
    }

    public void trackTimerStart(String event) {
    }

    public void trackTimerEnd(String event) {
    }

    public void trackTimerEnd(String event, JSONObject properties) {
    }

    public void trackFragmentAppViewScreen(Context context) {
    }
}
