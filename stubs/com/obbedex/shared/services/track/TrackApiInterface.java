/*
 * Stand-in for the separate shared-SDK app (package com.obbedex.shared.sdk), which is not installed here.
 * Only the members the bridge (com.obbedex.services.bridge) calls.
 */
package com.obbedex.shared.services.track;

import android.content.Context;
import android.webkit.WebView;

import org.json.JSONObject;

public interface TrackApiInterface {

    interface DynamicPropertiesCallback {
        JSONObject getDynamicSuperProperties();
    }

    void init(Context context);

    void setReportingEnabled(boolean enabled);

    void setChannel(String channel);

    void setOaid(String oaid);

    void login(String id);

    void setUserId(String id, Channel channel);

    void logout();

    void showUpWebView(Context context, WebView webView, boolean isSupportJellyBean);

    void registerDynamicSuperProperties(DynamicPropertiesCallback callback);

    void registerDynamicSuperProperties(DynamicPropertiesCallback callback, Channel channel);

    void registerStaticSuperProperties(JSONObject superProperties);

    void registerStaticSuperProperties(JSONObject superProperties, Channel channel);

    void setUserProperty(JSONObject properties);

    void appendUserProperty(JSONObject properties);

    void increaseUserProperty(JSONObject properties);

    void setUserPropertyOnce(JSONObject properties);

    void track(String event);

    void track(String event, JSONObject properties);

    void track(String event, JSONObject properties, Channel channel);

    void trackTimerStart(String event);

    void trackTimerEnd(String event);

    void trackTimerEnd(String event, JSONObject properties);

    void trackFragmentAppViewScreen(Context context);

    void destroy();
}
