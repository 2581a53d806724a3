package com.obbedex.services.external.hex;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The older event names (login_*, payment_*, usercenter_*, ...). They belong to the retired sensors
 * tracker, so AnalyticsClient hands them to SensorTrackFacade, which only logs them.
 */
public final class EventTracker {

    private EventTracker() {
    }

    public static void track(String eventName) {
        track(eventName, null);
    }

    public static void track(String eventName, Map<String, Object> properties) {
        try {
            JSONObject data = properties == null ? new JSONObject() : new JSONObject(properties);
            AnalyticsClient.getInstance().trackEvent(eventName, data, SensorMode.V1_SENSOR_ONLY);
        } catch (Exception e) {
            SdkLog.logException(e);
        }
    }

    public static void trackEvent(String eventName) {
        track(eventName, null);
    }

    public static void trackEvent(String eventName, HashMap<String, Object> properties) {
        track(eventName, properties);
    }

    public static void trackWithUid(String uid, String eventName) {
        HashMap<String, Object> props = new HashMap<>();
        props.put("user_id", uid);
        track(eventName, props);
    }

    /** Sent when the player hides the floating ball. */
    public static void reportEvent(String playerId, String packageName, String appName) {
        HashMap<String, Object> props = new HashMap<>();
        props.put("player_id", playerId);
        props.put("package_name", packageName);
        props.put("app_name", appName);
        track("floating_ball_hide", props);
    }
}
