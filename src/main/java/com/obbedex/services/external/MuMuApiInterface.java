/*
 * Declares every call the game can make into the main SDK, implemented by MuMuApiImpl. init comes
 * first, then login, pay and the event uploads, and exit or kill last.
 */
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

    /**
     * Reuses the app id and key saved by an earlier five-argument init.
     */
    void init(Activity activity, MuMuInitCallback callback);

    void init(Activity activity, String aid, String gkey, boolean isDebug, MuMuInitCallback callback);

    void kill();

    void login(Activity activity, MuMuLoginCallback callback);

    void logout(Activity activity);

    void splash(Activity activity);

    void pay(Activity activity, String appOrderId, String productId, String productName, String price, String callbackUrl, String customData, String serverId, String roleId, MuMuPayCallback callback);

    void quit(Activity activity, MuMuQuitCallback callback);

    /**
     * Re-arms the last login callback on the shared handler; does nothing before the first login.
     */
    void registerLoginCallback();

    void setAllowWebViewPreload(boolean allow);

    void setDebugMode(boolean debugMode);

    void setMuMuGlobalEventCallback(MuMuGlobalEventCallback callback);

    void uploadGameEvent(Activity activity, MuMuGameEventType eventType, String roleId, String roleName, long roleLevel, String serverId, String serverName, String roleType, String partyName, long powerNum, long vipLevel, long gameMoney);

    /**
     * The level arrives as text and becomes 0 when it cannot be parsed.
     */
    void uploadGameEvent(Activity activity, MuMuGameEventType eventType, String roleId, String roleName, String roleLevel, String serverId, String serverName);

    void uploadGameEvent(Activity activity, HashMap<String, Object> map);
}
