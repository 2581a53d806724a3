/*
 * Handles a config response: it updates the client features, saves the config into the fetcher's
 * state, and reports to the callback.
 */
package hub;

import android.text.TextUtils;

import com.netease.yofun.external.Lgs;
import com.netease.yofun.network.data.ConfigResponse;
import com.netease.yofun.network.request.Success;

import common.ClientFeatures;

class ConfigSuccess implements Success<ConfigResponse> {
    final ConfigRequest request;

    ConfigSuccess(ConfigRequest request) {
        this.request = request;
    }

    @Override
    public void onSuccess(ConfigResponse data) {
        ClientFeatures.update(data.getClientFeature());

        int code = 0;
        // A response without a forbidden block is not saved, and the callback gets 0 with the
        // state as loaded from storage.
        if (data.getForbidden() != null) {
            request.fetcher.state.saveConfig(data);
            // The config is saved first, so an empty appId is already stored when 9100 is
            // returned.
            if (TextUtils.isEmpty(data.getAppId())) {
                Lgs.e("Please check your AppId!");
                code = 9100;
            }
        }

        if (request.fetcher.callback != null) {
            request.fetcher.callback.onConfig(code, "", request.fetcher.state);
        }
    }
}
