/*
 * A GET for the game config that keeps its ConfigFetcher, so the success and failure handlers can
 * reach the shared state and callback.
 */
package hub;

import com.netease.yofun.network.data.ConfigResponse;
import com.netease.yofun.network.request.Get;

class ConfigRequest extends Get<ConfigResponse> {
    final ConfigFetcher fetcher;

    ConfigRequest(ConfigFetcher fetcher, String url) {
        super(url);

        this.fetcher = fetcher;

        mSuccess = new ConfigSuccess(this);
        mFail = new ConfigFail(this);
    }
}
