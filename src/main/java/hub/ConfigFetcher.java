/*
 * Acts as the callback of device init. Once the device is set up, it sends the config request. On
 * a device failure, it hands the error and the state loaded from storage to the config callback.
 */
package hub;

class ConfigFetcher implements UserRegistry.SimpleCallback {
    final ConfigLoader.ConfigCallback callback;
    final ConfigLoader.ConfigState state;
    final boolean ignoreCache;

    ConfigFetcher(
            ConfigLoader.ConfigState state,
            ConfigLoader.ConfigCallback callback,
            boolean ignoreCache
    ) {
        this.state = state;
        this.callback = callback;
        this.ignoreCache = ignoreCache;
    }

    @Override
    public void onResult(int code, String msg) {
        if (code == 0) {
            // The fetcher goes with the request, so ConfigSuccess and ConfigFail can reach its
            // state, callback and ignoreCache flag.
            new ConfigRequest(this, HubServer.baseUrl + "/api/v1/game/config").send();
        } else if (callback != null) {
            callback.onConfig(code, msg, state);
        }
    }
}
