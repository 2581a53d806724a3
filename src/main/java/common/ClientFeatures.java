/*
 * Copies seven flags from a ClientFeatureResponse into Api.setClientFeature, one HubFeature per
 * getter. A null response changes nothing, so the flags Api already holds stay in force.
 */
package common;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.HubFeature;
import com.netease.yofun.network.data.ClientFeatureResponse;

/**
 * Hands the server's client feature flags on to Api.
 */
public final class ClientFeatures {
    public static void update(ClientFeatureResponse features) {
        // Returns before Api is fetched, so no flag is touched at all.
        if (features == null) {
            return;
        }
        Api api = Api.getInstance();
        api.setClientFeature(HubFeature.DISABLE_LOGIN_CLOSE, features.getDisableLoginClose());
        api.setClientFeature(HubFeature.DISABLE_SWITCH_ACCOUNT, features.getDisableSwitchAccount());
        api.setClientFeature(HubFeature.DISABLE_LIFECYCLE_VIEW, features.getDisableLifecycleView());
        api.setClientFeature(HubFeature.DISABLE_ID_REGISTRATION, features.getDisableIdRegistration());
        api.setClientFeature(HubFeature.DISABLE_WEBVIEW_PRELOAD_V2, features.getDisableWebviewPreloadV2());
        api.setClientFeature(HubFeature.DISABLE_GAMEACTIVITY_WEBVIEW_REUSE, features.getDisableGameWebviewReuse());
        api.setClientFeature(HubFeature.ENABLE_SHARED_LIBRARY, features.getEnableSharedLibrary());
    }
}
