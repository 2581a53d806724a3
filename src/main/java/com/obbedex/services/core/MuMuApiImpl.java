/*
 * Acts as the process-wide entry point the game calls. It saves the Application, wires many SDK
 * managers in a fixed order at init, and gates success on privacy consent. It also turns login,
 * pay and quit into SDK screens whose results come back through callbacks registered on a shared
 * MuMuApiCallbackHandler. init must run before login or pay, because it sets sApplication and
 * attaches the activity to the stack and managers. exit undoes the init wiring, and kill calls
 * exit and then ends the process.
 */
package com.obbedex.services.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.webkit.CookieManager;

import com.obbedex.services.cloudphone.CloudPhoneChannel;
import com.obbedex.services.cloudphone.CloudPhoneManager;
import com.obbedex.services.core.lifecycle.LifecycleViewStack;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.MuMuApiInterface;
import com.obbedex.services.external.MuMuGameEventType;
import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.MuMuInitCallback;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.MuMuPayCallback;
import com.obbedex.services.external.MuMuQuitCallback;
import com.obbedex.services.external.WebPrivacyResultCallback;
import com.obbedex.services.external.hex.ChannelHolder;
import com.obbedex.services.external.hex.ConfigUtil;
import com.obbedex.services.external.hex.HeartBeatManager;
import com.obbedex.services.external.hex.HostBridge;
import com.obbedex.services.external.hex.LaunchController;
import com.obbedex.services.external.hex.MumuApi;
import com.obbedex.services.external.hex.ResourceUtil;
import com.obbedex.services.external.hex.SdkInfo;
import com.obbedex.services.external.hex.SdkLog;
import com.obbedex.services.external.hex.SdkManager;
import com.obbedex.services.external.hex.SdkPrefs;
import com.obbedex.services.external.hex.ShareLoginManager;
import com.obbedex.services.external.hex.TrackHelper;
import com.obbedex.services.external.hex.TrackerBase;
import com.obbedex.services.external.hex.UpgradeManager;
import com.obbedex.services.external.hex.UpgradeOffer;
import com.obbedex.services.external.hex.WebViewHandler;
import com.obbedex.services.view.FloatingBallManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The main SDK's core: holds the application, the game's callbacks and the overlay view stack.
 */
public class MuMuApiImpl implements MuMuApiInterface {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object;
     * without it another thread could see a non-null but half-constructed instance.
     */
    private static volatile MuMuApiImpl instance;
    /**
     * Null until init or setApplication runs; ExternalRepository falls back to it when given a
     * null context.
     */
    private static Application sApplication;
    /**
     * Static, so one overlay stack is shared across instances and activities; initSdk attaches
     * each activity to it and exit destroys it.
     */
    private static final LifecycleViewStack sStack = new LifecycleViewStack();

    /**
     * Every game callback (login, pay, quit, privacy, global events) is registered here before its
     * screen launches.
     */
    private final MuMuApiCallbackHandler mHandler = new MuMuApiCallbackHandler();
    /**
     * Cleared at each init and set by exit; volatile so other threads reading isExited see the
     * change.
     */
    private volatile boolean mExited = false;

    public static MuMuApiImpl getInstance() {
        if (instance == null) {
            synchronized (MuMuApiImpl.class) {
                if (instance == null) {
                    instance = new MuMuApiImpl();
                }
            }
        }
        return instance;
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static void setApplication(Application application) {
        sApplication = application;
    }

    public static LifecycleViewStack getStack() {
        return sStack;
    }

    public MuMuApiCallbackHandler getHandler() {
        return mHandler;
    }

    public boolean isExited() {
        return mExited;
    }

    /**
     * Each cookie string is set for the domain, then the cookies are written out.
     */
    public void syncCookie(Context context, String domain, List<String> cookies) {
        try {
            // Any failure, for example a missing WebView provider, is logged and swallowed, so the
            // caller gets no signal that cookies were not set. A null cookies list also lands in
            // the catch.
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            for (String cookie : cookies) {
                cookieManager.setCookie(domain, cookie);
            }
            // Writes the just-set cookies out to persistent storage.
            cookieManager.flush();
        } catch (Throwable e) {
            SdkLog.logException(e);
        }
    }

    // ---- MuMuApiInterface ----

    private MuMuLoginCallback mLoginCallback;
    /**
     * Guards against registering the floating ball with the Application more than once when init
     * is called again, for example after a new activity starts.
     */
    private boolean mBallRegistered = false;

    @Override
    public void init(Activity activity, MuMuInitCallback callback) {
        // This form brings no app id: the settings saved by an earlier init are used.
        sApplication = activity.getApplication();
        // initSdk needs sApplication already set, since the floating ball and cloud phone managers
        // receive it.
        initSdk(activity, callback);
    }

    @Override
    public void init(Activity activity, String aid, String gkey, boolean isDebug, MuMuInitCallback callback) {
        sApplication = activity.getApplication();
        // Saved before the first SdkManager.getInstance(), whose constructor needs the app id.
        SdkManager.saveSettings(isDebug, aid, gkey);
        initSdk(activity, callback);
    }

    private void initSdk(final Activity activity, final MuMuInitCallback callback) {
        try {
            // A re-init after exit clears the flag first.
            mExited = false;
            ResourceUtil.init(activity);
            // A base address already set (a setting) is kept.
            if (HostBridge.baseUrl == null) {
                HostBridge.initBaseUrl();
            }
            ShareLoginManager.instance.attach(activity);
            sStack.attachActivity(activity);
            // Set before register so a second init never repeats it, even if register throws.
            if (!mBallRegistered) {
                mBallRegistered = true;
                FloatingBallManager.getInstance().register(sApplication);
            }
            HeartBeatManager.getInstance().bindActivity(activity);
            CloudPhoneManager.getInstance().init(sApplication);
            CloudPhoneChannel.getInstance().init(sApplication);
            TrackHelper.reportGameLaunch();
            // The SDK's own info is reported as the SdkInfo event, and its channel goes on every later event.
            TrackerBase.SessionConfig sessionConfig = new TrackerBase.SessionConfig();
            sessionConfig.channel = ChannelHolder.getChannel();
            JSONObject sdkInfo = new JSONObject().put("sdk_version", SdkInfo.VERSION)
                    .put("app_id", SdkManager.getAppId()).put("channel", sessionConfig.channel);
            TrackHelper.startSession(activity, sdkInfo, sessionConfig);
            MumuApi.getInstance().setVersion(SdkManager.getInstance().getDeviceId());
        } catch (Throwable e) {
            SdkLog.logException(e);
            callback.onFailed();
            return;
        }
        // The privacy page comes first while it has never been agreed to on this device.
        if (SdkPrefs.getLastPrivacyDialogTime() > 0) {
            callback.onSuccess();
            return;
        }
        // The privacy callback is only registered when consent is missing, just before the page
        // launches.
        mHandler.register(new WebPrivacyResultCallback() {
            @Override
            public void onConform(String message) {
                // Stored in seconds. Any positive value makes every later init skip the page, for
                // example 1700000000 > 0 leads straight to onSuccess.
                SdkPrefs.setLastPrivacyDialogTime(System.currentTimeMillis() / 1000);
                callback.onPrivacyResult(true);
                callback.onSuccess();
            }

            @Override
            public void onReject(String message) {
                // No time is stored and onSuccess is not called, so the game stays uninitialized
                // and the next init shows the page again.
                callback.onPrivacyResult(false);
            }
        });
        LaunchController.launchPrivacy(activity, activity.getString(ResourceUtil.getResourceId("string", "mumu_sdk_privacy_content")));
    }

    @Override
    public void login(final Activity activity, final MuMuLoginCallback callback) {
        // Wraps the game's callback. Only a non-null info with code 0 shows the ball, starts the
        // heartbeat with that uid and token, and checks for upgrades. The game's callback then
        // gets every result, success or not, and may itself be null.
        mLoginCallback = new MuMuLoginCallback() {
            @Override
            public void onEvent(MuMuLoginInfo info) {
                if (info != null && info.getCode() == 0) {
                    FloatingBallManager.getInstance().showBall(activity);
                    HeartBeatManager.getInstance().start(info.getUid(), info.getGameUserToken());
                    UpgradeManager.manager.checkUpgrade(activity, new UpgradeOffer(activity));
                }
                if (callback != null) {
                    callback.onEvent(info);
                }
            }
        };
        // Arms the wrapper before the screen launches, so a result cannot arrive with no callback
        // registered.
        registerLoginCallback();
        LaunchController.launchWithType(activity, Const.LaunchType.LOGIN);
    }

    /**
     * The handler's login slot is one-shot, so it is armed again each time the login screen opens.
     */
    @Override
    public void registerLoginCallback() {
        if (mLoginCallback != null) {
            mHandler.register(mLoginCallback);
        }
    }

    @Override
    public void logout(Activity activity) {
        // With no active login only the UI teardown and the logout event below run.
        LoginInfo loginInfo = SdkManager.getInstance().getActiveLogin();
        if (loginInfo != null) {
            // The account stays saved on disk with its login flag cleared and all three tokens
            // nulled, so it can still be listed but not reused without signing in again.
            loginInfo.setLogin(false);
            TrackHelper.reportGameLogout();
            loginInfo.setToken(null);
            loginInfo.setPlatformToken(null);
            loginInfo.setGameToken(null);
            SdkManager.getInstance().saveLogin(loginInfo);
            ShareLoginManager.instance.removeLogin(loginInfo);
        }
        // Teardown runs whether or not a login existed; destroy(false) here differs from exit's
        // destroy(true).
        FloatingBallManager.getInstance().hideBall();
        HeartBeatManager.getInstance().destroy(false);
        // Notifies the game's logout listeners with code 0.
        mHandler.onLogout(0);
    }

    @Override
    public void pay(Activity activity, String appOrderId, String productId, String productName, String price, String callbackUrl, String customData, String serverId, String roleId, MuMuPayCallback callback) {
        // launchPayment's eight strings by position: order id, product id, product name, price,
        // callback url, custom data, server id, role id.
        mHandler.register(callback);
        // NEW_CONSUME is the pay type every payment from this method uses.
        LaunchController.launchPayment(activity, appOrderId, productId, productName, price, callbackUrl, customData, serverId, roleId, Const.PayType.NEW_CONSUME);
    }

    @Override
    public void quit(Activity activity, MuMuQuitCallback callback) {
        // The callback is armed before the exit dialog opens, so the dialog's answer always has a
        // receiver.
        mHandler.register(callback);
        LaunchController.launchExitDialog(activity);
    }

    @Override
    public void exit() {
        // Set first, so code checking isExited sees the SDK as shut down while the teardown below
        // is still running.
        mExited = true;
        HeartBeatManager.getInstance().destroy(true);
        FloatingBallManager.getInstance().hideBall();
        sStack.destroy();
        CloudPhoneManager.getInstance().destroy();
        CloudPhoneChannel.getInstance().destroy();
        WebViewHandler.destroy();
    }

    @Override
    public void kill() {
        // Runs the full exit teardown before the process is ended.
        exit();
        // Ends this app's process only (under Robolectric a recorded no-op, the JVM keeps running).
        Process.killProcess(Process.myPid());
    }

    @Override
    public void splash(Activity activity) {
        // Only logs; there is no splash screen.
        SdkLog.logDebug("splash");
    }

    @Override
    public Map<String, String> clientFeature() {
        return ConfigUtil.getClientFeatures();
    }

    @Override
    public void setAllowWebViewPreload(boolean allow) {
        WebViewHandler.setPreloadAllowed(allow);
    }

    @Override
    public void setDebugMode(boolean debugMode) {
        SdkLog.setDebugEnabled(debugMode);
    }

    @Override
    public void setMuMuGlobalEventCallback(MuMuGlobalEventCallback callback) {
        mHandler.register(callback);
    }

    /**
     * The parameters line up one to one with TrackHelper.reportRoleEvent after its event type and
     * user id: role id, role name, role level, server id, server name, role type, party name,
     * power, VIP level and game money.
     */
    @Override
    public void uploadGameEvent(Activity activity, MuMuGameEventType eventType, String roleId, String roleName, long roleLevel, String serverId, String serverName, String roleType, String partyName, long powerNum, long vipLevel, long gameMoney) {
        LoginInfo loginInfo = SdkManager.getInstance().getActiveLogin();
        // Null user id when no account is active; the event is still reported.
        String userId = loginInfo == null ? null : loginInfo.getGameUid();
        TrackHelper.reportRoleEvent(toEventType(eventType), userId, roleId, roleName, roleLevel, serverId, serverName, roleType, partyName, powerNum, vipLevel, gameMoney);
    }

    @Override
    public void uploadGameEvent(Activity activity, MuMuGameEventType eventType, String roleId, String roleName, String roleLevel, String serverId, String serverName) {
        // Default level on parse failure: "12" gives 12, while "abc", "" or null throw
        // NumberFormatException, which is logged, and the level stays 0.
        long level = 0;
        try {
            level = Long.parseLong(roleLevel);
        } catch (Exception e) {
            SdkLog.logException(e);
        }
        // The short form fills role type and party name with empty strings, and power, VIP level
        // and game money with 0.
        uploadGameEvent(activity, eventType, roleId, roleName, level, serverId, serverName, "", "", 0, 0, 0);
    }

    @Override
    public void uploadGameEvent(Activity activity, HashMap<String, Object> map) {
        // A null map is passed on as null rather than as an empty JSONObject.
        TrackHelper.reportGameRoleInfo(map == null ? null : new JSONObject(map));
    }

    /** The event names TrackHelper.reportGameRoleInfo reports: role_login_success, role_create_success. */
    private static String toEventType(MuMuGameEventType eventType) {
        if (eventType == MuMuGameEventType.LOGIN_SUCCESS) {
            return "role_login_success";
        }
        if (eventType == MuMuGameEventType.ROLE_CREATE_SUCCESS) {
            return "role_create_success";
        }
        // Other values fall back to their lowercased enum name, for example ROLE_UPGRADE gives
        // "role_upgrade"; a null type gives null.
        return eventType == null ? null : eventType.name().toLowerCase();
    }
}
