/*
 * Stand-in for the separate shared-SDK app (package com.obbedex.shared.sdk), which is not installed here.
 * Only the members the bridge (com.obbedex.services.bridge) calls.
 */
package com.obbedex.shared.services.sensor;

import android.content.Context;
import android.webkit.WebView;

import org.json.JSONObject;

public interface SensorTrackInterface {

    void login(String loginId);

    void registerDynamicSuperProperties(SensorDynamicCallback callback);

    void registerSuperProperties(JSONObject superProperties);

    void showUpWebView(Context context, WebView webView, boolean enableVerify);

    void startWithConfigOptions(Context context, String saServerUrl);

    void track(String event);

    void track(String event, JSONObject properties);

    void trackFragmentAppViewScreen(Context context);

    void trackTimerEnd(String event);

    void trackTimerEnd(String event, JSONObject properties);

    void trackTimerStart(String event);
}
