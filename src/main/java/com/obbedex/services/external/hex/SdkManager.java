/*
 * Holds one process-wide SDK state: the saved app settings, the device id, the session credentials
 * and the stored logins, plus one cached user and one message list. Settings live in the
 * mumu_sdk_setting preferences and must hold a non-empty app id before getInstance is first
 * called, because the constructor throws otherwise. Logins go through saveLogin, which keeps the
 * last saved one in memory, writes it to the login store and mirrors logged-in entries to
 * ShareLoginManager. Credentials and the device id are loaded lazily from their stores and then
 * kept in fields.
 */
package com.obbedex.services.external.hex;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obbedex.services.core.MPayBridgeImpl;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.ExternalRepository;

import java.util.ArrayList;

public class SdkManager {
    private static volatile SdkManager instance;
    private StringPair credentials;
    private String deviceId;
    private CachedUserInfo cachedUser;
    private MessageList messageList;
    private LoginInfo currentLogin;
    private GameUserTable loginStore;
    private ShareTable tokenStore;
    private IdCache idCache;

    private SdkManager() {
        Application app = MuMuApiImpl.getApplication();
        loginStore = new GameUserTable(app);
        tokenStore = new ShareTable(app);
        if (TextUtils.isEmpty(getAppId())) {
            throw new RuntimeException("AppId can't be empty!");
        }
        idCache = new IdCache(app);
    }

    /**
     * Disk writes are deferred, but apply() updates the in-memory preferences at once, so getAppId
     * in the same process sees the new id straight away.
     */
    public static void saveSettings(boolean useDebugService, String appId, String appKey) {
        // apply() writes asynchronously.
        SharedPreferences.Editor editor = MuMuApiImpl.getApplication().getSharedPreferences("mumu_sdk_setting", Context.MODE_PRIVATE).edit();
        editor.putBoolean("mumu_debug_service", useDebugService);
        editor.putString("mumu_app_id", appId);
        editor.putString("mumu_app_key", appKey);
        editor.apply();
    }

    public static String getAppId() {
        return MuMuApiImpl.getApplication().getSharedPreferences("mumu_sdk_setting", Context.MODE_PRIVATE).getString("mumu_app_id", "");
    }

    public static String getAppKey() {
        return MuMuApiImpl.getApplication().getSharedPreferences("mumu_sdk_setting", Context.MODE_PRIVATE).getString("mumu_app_key", "");
    }

    /**
     * Double-checked locking; the volatile field makes a fully built instance visible to other
     * threads.
     */
    public static SdkManager getInstance() {
        if (instance == null) {
            synchronized (SdkManager.class) {
                if (instance == null) {
                    instance = new SdkManager();
                }
            }
        }
        return instance;
    }

    public static String getVersion() {
        return "1.0";
    }

    public static boolean isDebugService() {
        // The pre-release check wins: when it is true, the stored debug flag is ignored and false
        // is returned.
        if (ExternalRepository.isUsingPreReleaseService(null)) return false;
        return MuMuApiImpl.getApplication().getSharedPreferences("mumu_sdk_setting", Context.MODE_PRIVATE).getBoolean("mumu_debug_service", false);
    }

    /**
     * Only one message list is held, and it is returned only for the uid it belongs to, otherwise
     * null.
     */
    public MessageList findMessageList(int uid) {
        if (messageList != null && uid == messageList.getUid()) return messageList;
        return null;
    }

    public void clearIdCache() {
        idCache.clear();
        deviceId = null;
    }

    /**
     * Clearing currentLogin first makes getCurrentLogin read the store before the removal, so
     * current tells whether the removed entry was the current one. If it was and other logins
     * remain, the first entry of the remaining list is marked prior and saved. For example,
     * removing the current entry from a store of two leaves one, and that one is promoted.
     */
    public void removeLogin(LoginInfo info) {
        if (currentLogin != null && currentLogin.getUid() == info.getUid()) {
            currentLogin = null;
        }
        LoginInfo current = getCurrentLogin();
        loginStore.remove(info);
        ArrayList<LoginInfo> list = getLoginInfos();

        if (current == null || current.getUid() != info.getUid() || list.size() <= 0) {
            return;
        }

        current = list.get(0);
        current.setPriorLogin(true);
        saveLogin(current);
    }

    public void setCachedUser(CachedUserInfo info) {
        this.cachedUser = info;
    }

    public void setMessageList(MessageList info) {
        this.messageList = info;
    }

    /**
     * Any stored pair is cleared before the new one is saved.
     */
    public void setCredentials(String sessionKey, String token) {
        clearCredentials();
        credentials = new StringPair(sessionKey, token);
        tokenStore.save(credentials);
    }

    /**
     * Like findMessageList, a single cached user is returned only when its uid matches.
     */
    public CachedUserInfo findCachedUser(int uid) {
        if (cachedUser != null && uid == cachedUser.getUid()) {
            return cachedUser;
        }
        return null;
    }

    public void clearCredentials() {
        tokenStore.clear();
        credentials = null;
    }

    public void saveLogin(LoginInfo info) {
        currentLogin = info;
        loginStore.save(info);
        // Only logged-in entries are passed to ShareLoginManager; logged-out ones are stored
        // locally only.
        if (info.isLogin()) {
            ShareLoginManager.instance.saveLogin(info);
        }
    }

    public void logoutAll() {
        // Every stored login is marked logged out, has its tokens cleared and is saved again. A
        // game logout is reported once per entry, so a store of three reports three times.
        ArrayList<LoginInfo> loginInfos = loginStore.getAll();
        if (!loginInfos.isEmpty()) {
            for (LoginInfo gui : loginInfos) {
                gui.setLogin(false);
                TrackHelper.reportGameLogout();
                gui.setToken(null);
                gui.setPlatformToken(null);
                saveLogin(gui);
            }
        }
    }

    /**
     * Does nothing when info has the same uid as the current login. Otherwise the old login is
     * unmarked and saved first, then info is marked and saved, so currentLogin ends as info.
     */
    public void switchPriorLogin(LoginInfo info) {
        LoginInfo loginInfoPrior = getCurrentLogin();
        if (loginInfoPrior != null) {
            if (loginInfoPrior.getUid() == info.getUid()) {
                return;
            }
            loginInfoPrior.setPriorLogin(false);
            saveLogin(loginInfoPrior);
        }
        info.setPriorLogin(true);
        saveLogin(info);
    }

    public void refreshDeviceId() {
        // A fresh id replaces both the field and the cached copy.
        deviceId = CryptoUtil.generateDeviceId();
        idCache.save(deviceId);
    }

    public ArrayList<LoginInfo> getLoginInfos() {
        return loginStore.getAll();
    }

    /**
     * Looks in memory first, then in the id cache. Only when both are empty are the credentials
     * cleared and a new id generated, so a new id is never paired with an old session.
     */
    public String getDeviceId() {
        if (!TextUtils.isEmpty(deviceId)) return deviceId;

        deviceId = idCache.load();
        if (!TextUtils.isEmpty(deviceId)) return deviceId;
        clearCredentials();
        refreshDeviceId();
        return deviceId;
    }

    /**
     * Returns null unless the current login has a token and is logged in. getToken, getUid,
     * getMobile and isLoggedIn then fall back to empty, 0 or false.
     */
    public LoginInfo getActiveLogin() {
        LoginInfo info = getCurrentLogin();
        if (info == null || TextUtils.isEmpty(info.getToken()) || !info.isLogin())
            return null;
        return info;
    }

    public String getSessionKey() {
        if (credentials == null) {
            credentials = getCredentials();
        }

        if (credentials != null) {
            // first is the session key, because setCredentials builds the pair as sessionKey,
            // token.
            return credentials.first;
        }
        return null;
    }

    public StringPair getCredentials() {
        if (credentials == null) {
            credentials = tokenStore.load();
        }
        return credentials;
    }

    public String getMobile() {
        LoginInfo info = getActiveLogin();
        if (info == null) {
            return "";
        }
        return info.getMobile();
    }

    /**
     * The in-memory login is returned only when it has no token and is not logged in; in every
     * other case the store is asked for its current entry.
     */
    public LoginInfo getCurrentLogin() {
        if (currentLogin != null) {
            if (TextUtils.isEmpty(currentLogin.getToken()) && !currentLogin.isLogin()) {
                return currentLogin;
            }
        }
        return loginStore.findCurrent();
    }

    public int getSceneType() {
        // When MPayBridgeImpl reports support, the scene type is 0 and the preference is neither
        // read nor written.
        if (MPayBridgeImpl.isSupport()) return 0;

        SharedPreferences sp = MuMuApiImpl.getApplication().getSharedPreferences("mumu_sdk_setting", Context.MODE_PRIVATE);
        int sceneType = sp.getInt("mumu_scene_type", -1);
        // Any stored value other than 0 or 1, including the -1 default, is replaced by 1 on x86
        // devices and 0 elsewhere, and is saved for later calls.
        if (sceneType != 0 && sceneType != 1) {
            sceneType = DeviceArchChecker.isX86Device() ? 1 : 0;
            sp.edit().putInt("mumu_scene_type", sceneType).apply();
        }
        return sceneType;
    }

    public String getToken() {
        LoginInfo info = getActiveLogin();
        return info == null ? "" : info.getToken();
    }

    public int getUid() {
        LoginInfo info = getActiveLogin();
        return info == null ? 0 : info.getUid();
    }

    public boolean isLoggedIn() {
        LoginInfo info = getActiveLogin();
        return info != null && info.isLogin();
    }

    public boolean hasNoLogins() {
        return getLoginInfos().isEmpty();
    }
}
