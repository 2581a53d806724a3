package common;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.netease.yofun.external.Api;

import java.util.HashMap;
import java.util.Map;

/**
 * The hub identity of this install (device id, app id as saved by the hub) and the device_init
 * parameters. Values are text or numbers only, which Request accepts.
 */
public final class BuildInfo {
    public static String getDeviceId() {
        return Api.getInstance().getApplication()
                .getSharedPreferences("netease_yofun_init", Context.MODE_PRIVATE)
                .getString("netease_yofun_init_id", "");
    }

    public static String getAppId() {
        return Api.getInstance().getApplication()
                .getSharedPreferences("netease_yofun_s_config", Context.MODE_PRIVATE)
                .getString("netease_yofun_s_app_id", "");
    }

    public static Map<String, Object> buildInitParams(boolean refresh) {
        Application app = Api.getInstance().getApplication();
        Map<String, Object> params = new HashMap<>();
        params.put("refresh", refresh ? 1 : 0);
        params.put("package_name", app.getPackageName());
        params.put("os", "android");
        params.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
        params.put("model", String.valueOf(Build.MODEL));
        params.put("sdk_version", core.BuildInfo.getVersion());
        return params;
    }
}
