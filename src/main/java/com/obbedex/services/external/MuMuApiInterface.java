package com.obbedex.services.external;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * The main SDK's public API, as the game (through the bridge) calls it.
 */
public interface MuMuApiInterface {

    Map<String, String> clientFeature();

    void exit();

    void init(Activity activity, MuMuInitCallback callback);

    void init(Activity activity, String aid, String gkey, boolean isDebug, MuMuInitCallback callback);

    void kill();

    void login(Activity activity, MuMuLoginCallback callback);

    void logout(Activity activity);

    void splash(Activity activity);

    void pay(Activity activity, String jsonStr, String notifyMsg, String outOrderNo, String cpName, String skin, String roleId, String serverName, String isNotifyOtherGame, MuMuPayCallback callback);

    void quit(Activity activity, MuMuQuitCallback callback);

    void registerLoginCallback();

    void setAllowWebViewPreload(boolean allow);

    void setDebugMode(boolean debugMode);

    void setMuMuGlobalEventCallback(MuMuGlobalEventCallback callback);

    void uploadGameEvent(Activity activity, MuMuGameEventType eventType, String currencyType, String channelId, long unionId, String gameOrgId, String landId, String roleId, String evidence, long eventT1, long eventT2, long eventT3);

    void uploadGameEvent(Activity activity, MuMuGameEventType eventType, String currencyType, String channelId, String unionId, String gameOrgId, String landId);

    void uploadGameEvent(Activity activity, HashMap<String, Object> map);
}
