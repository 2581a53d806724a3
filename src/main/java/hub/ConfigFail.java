/*
 * Handles a failed config request: it passes the error code and the previously loaded state to the
 * waiting callback. When the request bypassed the cache, it also wipes the saved config.
 */
package hub;

import com.netease.yofun.network.request.Fail;

class ConfigFail implements Fail {
    final ConfigRequest request;

    ConfigFail(ConfigRequest request) {
        this.request = request;
    }

    @Override
    public void onFail(int code, String msg) {
        ConfigLoader.ConfigCallback callback = request.fetcher.callback;
        if (callback != null) {
            callback.onConfig(code, msg, request.fetcher.state);
        }

        // Only forced reloads clear the saved config. A failed check that used the cache leaves it
        // in place.
        if (request.fetcher.ignoreCache) {
            ConfigLoader.ConfigState.clearSavedConfig();
        }
    }
}
