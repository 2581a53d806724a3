/*
 * Stand-in for the separate shared-SDK app (package com.obbedex.shared.sdk), which is not installed here.
 * Only the members the bridge (com.obbedex.services.bridge.MuMuApiProxy) calls. Since the app is absent it
 * approves no host (isEnableSharedLibraryInner answers false), so every call stays on the main SDK; only a
 * test's own call to setApproved(true) stands for an installed app that approves. Each call it receives is
 * recorded by name in calls(), which is what it does in place of the app's own screens.
 */
package com.obbedex.shared.services.core;

import android.app.Activity;

import com.obbedex.shared.services.external.MuMuGameEventType;
import com.obbedex.shared.services.external.MuMuGlobalEventCallback;
import com.obbedex.shared.services.external.MuMuInitCallback;
import com.obbedex.shared.services.external.MuMuLoginCallback;
import com.obbedex.shared.services.external.MuMuPayCallback;
import com.obbedex.shared.services.external.MuMuQuitCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MuMuApiImpl {

    private static final MuMuApiImpl INSTANCE = new MuMuApiImpl();

    private static volatile boolean sApproved = false;

    private final List<String> mCalls = new ArrayList<>();
    private final Map<String, String> mClientFeature = new HashMap<>();

    public static MuMuApiImpl getInstance() {
        return INSTANCE;
    }

    /** For tests only: stands for an installed shared app that approves this host. */
    public static void setApproved(boolean approved) {
        sApproved = approved;
    }

    public synchronized List<String> calls() {
        return new ArrayList<>(mCalls);
    }

    private synchronized void record(String call) {
        mCalls.add(call);
    }

    public boolean isEnableSharedLibraryInner(Activity activity, int minVersion, String packageName) {
        record("isEnableSharedLibraryInner");
        return sApproved;
    }

    public Map<String, String> clientFeature() {
        record("clientFeature");
        return new HashMap<>(mClientFeature);
    }

    public void exit() {
        record("exit");
    }

    public void init(Activity activity, MuMuInitCallback callback) {
        record("init");
        report(callback);
    }

    public void init(Activity activity, String aid, String gkey, boolean isDebug, MuMuInitCallback callback) {
        record("init");
        report(callback);
    }

    private void report(MuMuInitCallback callback) {
        if (sApproved) {
            callback.onSuccess();
        } else {
            callback.onFailed();
        }
    }

    public void kill() {
        record("kill");
    }

    public void login(Activity activity, MuMuLoginCallback callback) {
        record("login");
    }

    public void logout(Activity activity) {
        record("logout");
    }

    public void splash(Activity activity) {
        record("splash");
    }

    public void pay(Activity activity, String jsonStr, String notifyMsg, String outOrderNo, String cpName, String skin, String roleId, String serverName, String isNotifyOtherGame, MuMuPayCallback callback) {
        record("pay");
    }

    public void quit(Activity activity, MuMuQuitCallback callback) {
        record("quit");
    }

    public void registerLoginCallback() {
        record("registerLoginCallback");
    }

    public void setAllowWebViewPreload(boolean allow) {
        record("setAllowWebViewPreload");
    }

    public void setDebugMode(boolean debugMode) {
        record("setDebugMode");
    }

    public void setMuMuGlobalEventCallback(MuMuGlobalEventCallback callback) {
        record("setMuMuGlobalEventCallback");
    }

    public void uploadGameEvent(Activity activity, MuMuGameEventType eventType, String currencyType, String channelId, long unionId, String gameOrgId, String landId, String roleId, String evidence, long eventT1, long eventT2, long eventT3) {
        record("uploadGameEvent");
    }

    public void uploadGameEvent(Activity activity, MuMuGameEventType eventType, String currencyType, String channelId, String unionId, String gameOrgId, String landId) {
        record("uploadGameEvent");
    }

    public void uploadGameEvent(Activity activity, HashMap<String, Object> map) {
        record("uploadGameEvent");
    }
}
