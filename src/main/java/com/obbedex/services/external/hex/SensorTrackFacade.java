/*
 * Provides one shared SensorTrackApi whose overrides each forward the call to a delegate when one
 * is set, and otherwise write a debug log line and do nothing else. The instance is created
 * through a holder class on first use of getInstance. The delegate starts null, so while it stays
 * null every tracking call is a logged no-op.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.webkit.WebView;

import org.json.JSONObject;

public class SensorTrackFacade extends SensorTrackApi {
    /**
     * Private, so that SingletonHolder is where the instance is made.
     */
    private SensorTrackFacade() {

    }

    /**
     * The first call triggers SingletonHolder's class initialization, which the JVM runs once and
     * thread-safely, so every call gets the same instance.
     */
    public static SensorTrackFacade getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static class SingletonHolder {
        public static SensorTrackFacade INSTANCE = new SensorTrackFacade();
    }

    /**
     * Read on every call; while it is null no call reaches a tracking backend, and arguments such
     * as context, webView or event properties are ignored.
     */
    private SensorTrackApi delegate = null;

    @Override
    public void trackFragmentAppViewScreen(Context context) {
        if (delegate != null) {
            delegate.trackFragmentAppViewScreen(context);
        } else {
            SdkLog.logDebug("[SensorTrackApiImpl] trackFragmentAppViewScreen: sensors retired, no-op");
        }
    }

    @Override
    public void showUpWebView(Context context, WebView webView, boolean isSupportJellyBean) {
        if (delegate != null) {
            delegate.showUpWebView(context, webView, isSupportJellyBean);
        } else {
            SdkLog.logDebug("[SensorTrackApiImpl] showUpWebView: sensors retired, no-op");
        }
    }

    @Override
    public void startWithConfigOptions(Context context, String serverUrl) {
        if (delegate != null) {
            delegate.startWithConfigOptions(context, serverUrl);
        } else {
            SdkLog.logDebug("[SensorTrackApiImpl] startWithConfigOptions: sensors retired, no-op");
        }
    }

    @Override
    public void registerDynamicSuperProperties(TrackerBase.SuperPropertiesProvider superProperties) {
        if (delegate != null) {
            delegate.registerDynamicSuperProperties(superProperties);
        } else {
            SdkLog.logDebug("[SensorTrackApiImpl] registerDynamicSuperProperties: sensors retired, no-op");
        }
    }

    @Override
    public void login(String loginId) {
        if (delegate != null) {
            delegate.login(loginId);
        } else {
            SdkLog.logDebug("[SensorTrackApiImpl] login: sensors retired, no-op");
        }
    }

    /**
     * Only track and trackEvent put the event name into their no-op log line; the other methods
     * log just their tag.
     */
    @Override
    public void track(String eventName, JSONObject jsonObject) {
        if (delegate != null) {
            delegate.track(eventName, jsonObject);
        } else {
            SdkLog.logDebug("[SensorTrackApiImpl] track: sensors retired, no-op: " + eventName);
        }
    }

    @Override
    public void registerSuperProperties(JSONObject superProperties) {
        if (delegate != null) {
            delegate.registerSuperProperties(superProperties);
        } else {
            SdkLog.logDebug("[SensorTrackApiImpl] registerSuperProperties: sensors retired, no-op");
        }
    }

    @Override
    public void trackEvent(String eventName) {
        if (delegate != null) {
            delegate.trackEvent(eventName);
        } else {
            SdkLog.logDebug("[SensorTrackApiImpl] track: sensors retired, no-op: " + eventName);
        }
    }

    @Override
    public void trackEventWithProperties(String name, JSONObject properties) {
        if (delegate != null) {
            delegate.trackEventWithProperties(name, properties);
        } else {
            SdkLog.logDebug("[SensorTrackApiImpl] trackTimerEnd: sensors retired, no-op");
        }
    }

    @Override
    public void trackTimerEnd(String name) {
        if (delegate != null) {
            delegate.trackTimerEnd(name);
        } else {
            SdkLog.logDebug("[SensorTrackApiImpl] trackTimerEnd: sensors retired, no-op");
        }
    }

    @Override
    public void trackTimerStart(String name) {
        if (delegate != null) {
            delegate.trackTimerStart(name);
        } else {
            SdkLog.logDebug("[SensorTrackApiImpl] trackTimerStart: sensors retired, no-op");
        }
    }
}
