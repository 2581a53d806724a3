/*
 * Receives the MPay bridge result for an Alipay app payment and posts it to the context's UI
 * thread, so the context must be an Activity. There ResultRunnable maps the code and notifies the
 * owner.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;

import com.obbedex.services.core.MPayBridgeImpl;

class AliPayResultListener implements MPayBridgeImpl.OnResult {
    final AliPayChannel owner;
    final Context context;
    final PayCallback callback;

    AliPayResultListener(AliPayChannel owner, Context context, PayCallback callback) {
        this.owner = owner;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onResult(int resultCode, String message) {
        ((Activity) context).runOnUiThread(new ResultRunnable(this, resultCode, message));
    }
}
