package com.obbedex.services.external;

import com.netease.mpay.plugin.Callback;
import com.obbedex.services.core.MPayBridgeImpl;

/**
 * Holds the one MPayBridgeImpl the SDK talks to the MPay host plugin through.
 */
public final class MPayBridge {
    private static final MPayBridge INSTANCE = new MPayBridge();
    private final MPayBridgeImpl impl = new MPayBridgeImpl();

    private MPayBridge() {
    }

    public static MPayBridge getInstance() {
        return INSTANCE;
    }

    public MPayBridgeImpl getImpl() {
        return impl;
    }

    /**
     * Hands the plugin's answer on to the bridge's OnResult.
     */
    public static final class PluginCallback implements Callback {
        private final MPayBridgeImpl.OnResult result;

        public PluginCallback(MPayBridgeImpl.OnResult result) {
            this.result = result;
        }

        @Override
        public void onResult(int code, String msg) {
            if (result != null) {
                result.onResult(code, msg);
            }
        }
    }
}
