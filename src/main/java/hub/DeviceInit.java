/*
 * Makes sure this device has an id and key before hub requests are made. It reuses the saved pair
 * unless told to ignore it, otherwise it posts device init and saves the answer. Either way, the
 * id becomes a request header and the key is passed to MainExecutor before the callback runs.
 */
package hub;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.yofun.external.Api;
import com.netease.yofun.network.data.DeviceResponse;
import com.netease.yofun.network.request.Fail;
import com.netease.yofun.network.request.Post;
import com.netease.yofun.network.request.Success;

import core.MainExecutor;
import common.BuildInfo;

public class DeviceInit {
    /**
     * Empty strings are written instead of removing the keys, and initDevice treats an empty
     * string the same as no value.
     */
    public static void clearInitCache() {
        SharedPreferences preferences = Api.getInstance().getApplication()
                .getSharedPreferences("netease_yofun_init", Context.MODE_PRIVATE);
        preferences.edit().putString("netease_yofun_init_id", "").apply();
        preferences.edit().putString("netease_yofun_init_key", "").apply();
    }

    static void initDevice(
            final boolean ignoreCache,
            final boolean refresh,
            final UserRegistry.SimpleCallback callback
    ) {
        SharedPreferences preferences = Api.getInstance().getApplication()
                .getSharedPreferences("netease_yofun_init", Context.MODE_PRIVATE);

        String deviceId = preferences.getString("netease_yofun_init_id", "");
        String deviceKey = preferences.getString("netease_yofun_init_key", "");

        // Both the id and the key must be present. If either is empty, a new device init is sent.
        if (!ignoreCache && !TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(deviceKey)) {
            MainExecutor.getInstance().addHeader("X-Param-device-id", deviceId);
            MainExecutor.getInstance().setDeviceKey(deviceKey);

            if (callback != null) {
                callback.onResult(0, "");
            }
        } else {
            new Post<DeviceResponse>(HubServer.baseUrl + "/api/v1/device_init") {
                {
                    // refresh only affects the init parameters built here.
                    mContent = BuildInfo.buildInitParams(refresh);

                    mSuccess = new Success<DeviceResponse>() {
                        @Override
                        public void onSuccess(DeviceResponse data) {
                            SharedPreferences preferences = Api.getInstance().getApplication()
                                    .getSharedPreferences("netease_yofun_init", Context.MODE_PRIVATE);
                            // Saved before the callback, so a later call with ignoreCache false
                            // can reuse them.
                            preferences.edit().putString("netease_yofun_init_id", data.getDeviceId()).apply();
                            preferences.edit().putString("netease_yofun_init_key", data.getDeviceKey()).apply();

                            MainExecutor.getInstance().addHeader("X-Param-device-id", data.getDeviceId());
                            MainExecutor.getInstance().setDeviceKey(data.getDeviceKey());

                            if (callback != null) {
                                callback.onResult(0, "");
                            }
                        }
                    };

                    mFail = new Fail() {
                        @Override
                        public void onFail(int code, String msg) {
                            if (callback != null) {
                                callback.onResult(code, msg);
                            }

                            // A forced reload that fails clears both the device pair and the saved
                            // config, so the next load must go back to the network.
                            if (ignoreCache) {
                                clearInitCache();
                                ConfigLoader.ConfigState.clearSavedConfig();
                            }
                        }
                    };
                }
            }.send();
        }
    }
}
