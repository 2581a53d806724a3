/*
 * Loads the game config, from SharedPreferences when the saved copy is usable, otherwise through
 * device init and a config request. Each public entry point picks a pair of flags and reduces the
 * state to a simple result code where needed. ignoreCache forces the network path and, on failure,
 * clears saved data. refresh only reaches the device init parameters.
 */
package hub;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import common.SignatureChecker;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.Lgs;
import com.netease.yofun.network.data.ConfigResponse;

class ConfigLoader {
    /**
     * Allows the cache. It returns 0 only when the config loaded and payment is not blocked;
     * otherwise it returns 9006 or the load error.
     */
    static void verifyConfig(final UserRegistry.SimpleCallback callback) {
        loadConfig(false, true, new ConfigCallback() {
            @Override
            public void onConfig(int code, String msg, ConfigState state) {
                if (code != 0) {
                    if (callback != null) {
                        callback.onResult(code, msg);
                    }
                } else if (callback != null) {
                    code = state.payBlocked ? 9006 : 0;
                    callback.onResult(code, "");
                }
            }
        });
    }

    static void fetchConfig(ConfigCallback callback) {
        loadConfig(true, false, callback);
    }

    /**
     * Order matters: a load error wins, then a blocked login gives 9006, then a failed signature
     * check (only when requested) gives 9007. Anything else gives 0.
     */
    static void verifySignature(final boolean checkSignature, final UserRegistry.SimpleCallback callback) {
        loadConfig(false, false, new ConfigCallback() {
            @Override
            public void onConfig(int code, String msg, ConfigState state) {
                if (callback == null) {
                    return;
                } else if (code != 0) {
                    callback.onResult(code, msg);
                    return;
                } else if (state.loginBlocked) {
                    callback.onResult(9006, msg);
                } else if (checkSignature && !SignatureChecker.isValid(state.sign)) {
                    Lgs.e("signature error!");
                    callback.onResult(9007, "");
                } else {
                    callback.onResult(0, "");
                }
            }
        });
    }

    /**
     * A usable saved config answers synchronously on the caller's thread. Every other case answers
     * later through DeviceInit and ConfigFetcher. The state object is loaded from storage first
     * and then updated in place by saveConfig.
     */
    private static void loadConfig(
            final boolean ignoreCache,
            final boolean refresh,
            final ConfigCallback callback
    ) {
        ConfigState state = new ConfigState().loadSavedConfig();
        // a usable saved config answers at once unless a reload is forced
        if (!ignoreCache && state.isCacheUsable()) {
            if (callback != null) {
                callback.onConfig(0, "", state);
            }
        } else {
            DeviceInit.initDevice(ignoreCache, refresh, new ConfigFetcher(state, callback, ignoreCache));
        }
    }

    /**
     * Allows the cache and only reports whether the config loaded, ignoring the login and pay
     * flags.
     */
    static void ensureConfig(final UserRegistry.SimpleCallback callback) {
        loadConfig(false, false, new ConfigCallback() {
            @Override
            public void onConfig(int code, String msg, ConfigState state) {
                if (callback == null) {
                    return;
                } else if (code != 0) {
                    callback.onResult(code, msg);
                } else {
                    callback.onResult(0, "");
                }
            }
        });
    }

    static void refreshConfig(ConfigCallback callback) {
        loadConfig(true, true, callback);
    }

    /**
     * Both blocked flags default to true, so a fresh install without saved values never counts as
     * a usable cache.
     */
    static final class ConfigState {
        String sign = "";
        String appId = "";
        String appKey = "";

        boolean loginBlocked = true;
        boolean payBlocked = true;

        /**
         * Writes the same empty and blocked values that a fresh state starts with, so a later load
         * finds no usable cache.
         */
        static void clearSavedConfig() {
            SharedPreferences preferences = Api.getInstance().getApplication()
                    .getSharedPreferences("netease_yofun_s_config", Context.MODE_PRIVATE);
            preferences.edit().putString("netease_yofun_s_config_sign", "").apply();
            preferences.edit().putBoolean("netease_yofun_s_config_login", true).apply();
            preferences.edit().putBoolean("netease_yofun_s_config_pay", true).apply();
            preferences.edit().putString("netease_yofun_s_app_id", "").apply();
            preferences.edit().putString("netease_yofun_s_app_key", "").apply();
        }

        void saveConfig(ConfigResponse data) {
            // The package signatures are joined with the two-character separator backslash-pipe.
            // That joined string is what SignatureChecker.isValid receives.
            sign = TextUtils.join("\\|", data.getPkgSign());
            appId = data.getAppId();
            appKey = data.getAppKey();

            // getForbidden is dereferenced without a check. ConfigSuccess only calls this method
            // after checking it is non-null.
            payBlocked = data.getForbidden().isPayment();
            loginBlocked = data.getForbidden().isLogin();

            SharedPreferences preferences = Api.getInstance().getApplication()
                    .getSharedPreferences("netease_yofun_s_config", Context.MODE_PRIVATE);
            preferences.edit().putString("netease_yofun_s_config_sign", sign).apply();
            preferences.edit().putBoolean("netease_yofun_s_config_login", loginBlocked).apply();
            preferences.edit().putBoolean("netease_yofun_s_config_pay", payBlocked).apply();
            preferences.edit().putString("netease_yofun_s_app_id", appId).apply();
            preferences.edit().putString("netease_yofun_s_app_key", appKey).apply();
        }

        boolean hasAppCredentials() {
            return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
        }

        /**
         * All four must hold. Example: a saved sign and appId with both flags false gives true;
         * the same data with payBlocked true forces a network reload.
         */
        boolean isCacheUsable() {
            return !TextUtils.isEmpty(sign)
                    && !TextUtils.isEmpty(appId)
                    && !loginBlocked
                    && !payBlocked;
        }

        /**
         * Each field's current value is the default when nothing is saved, so a missing key keeps
         * the field's initial value.
         */
        ConfigState loadSavedConfig() {
            SharedPreferences preferences = Api.getInstance().getApplication()
                    .getSharedPreferences("netease_yofun_s_config", Context.MODE_PRIVATE);
            sign = preferences.getString("netease_yofun_s_config_sign", sign);
            loginBlocked = preferences.getBoolean("netease_yofun_s_config_login", loginBlocked);
            payBlocked = preferences.getBoolean("netease_yofun_s_config_pay", payBlocked);
            appId = preferences.getString("netease_yofun_s_app_id", appId);
            appKey = preferences.getString("netease_yofun_s_app_key", appKey);

            return this;
        }
    }

    public interface ConfigCallback {
        void onConfig(int code, String msg, ConfigState state);
    }
}
