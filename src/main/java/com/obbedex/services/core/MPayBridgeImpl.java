/*
 * Wraps an optional MPayPluginExecutor for pay actions. The static methods reach the shared
 * instance through MPayBridge.getInstance().getImpl(), and registerExecutor must have stored an
 * executor before anything can run. Failures are printed and reported as false rather than thrown.
 */
package com.obbedex.services.core;

import com.obbedex.services.external.MPayBridge;
import com.netease.mpay.plugin.Action;
import com.netease.mpay.plugin.MPayPluginExecutor;

public final class MPayBridgeImpl {
    private MPayPluginExecutor mPayExecutor = null;

    public static boolean isSupport() {
        return MPayBridge.getInstance().getImpl().innerIsSupport();
    }

    public static boolean execute(String action, OnResult result) {
        return MPayBridge.getInstance().getImpl().innerExecute(action, result);
    }

    /**
     * False until an executor is registered, and also false when the executor's own check throws.
     */
    public final boolean innerIsSupport() {
        if (mPayExecutor == null) {
            return false;
        }
        try {
            return mPayExecutor.isSupport();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    public final boolean innerExecute(String action, OnResult result) {
        if (!isSupport()) {
            return false;
        }
        //prepare MPAYSDK
        try {
            // Loads the plugin Callback class ahead of execution; a failure is printed and
            // execution still goes ahead.
            Class.forName("com.netease.mpay.plugin.Callback");
        } catch (Throwable t) {
            t.printStackTrace();
        }
        //execute
        try {
            mPayExecutor.execute(action, new MPayBridge.PluginCallback(result));
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    public final void registerExecutor(MPayPluginExecutor payExecutor) {
        // Null executors and those whose action is not PAY are ignored, leaving any earlier
        // executor in place.
        if (payExecutor == null || payExecutor.getAction() != Action.PAY) {
            return;
        }
        mPayExecutor = payExecutor;
    }

    public interface OnResult {
        void onResult(int code, String result);
    }
}
