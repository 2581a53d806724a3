/*
 * Runs on the UI thread to turn an MPay bridge result code into this channel's pay result code. It
 * then reports that code, with the bridge message, through the owning AliPayChannel.
 */
package com.obbedex.services.external.hex;

class ResultRunnable implements Runnable {
    final AliPayResultListener listener;
    final int resultCode;
    final String message;

    ResultRunnable(AliPayResultListener listener, int resultCode, String message) {
        this.listener = listener;
        this.resultCode = resultCode;
        this.message = message;
    }

    @Override
    public void run() {
        int payResultCode;
        // Bridge code 0 maps to 1, 10 to 2, 12 to 3, and any other code to 0.
        if (resultCode == 0) {
            payResultCode = 1;
        } else if (resultCode == 10) {
            payResultCode = 2;
        } else if (resultCode == 12) {
            payResultCode = 3;
        } else {
            payResultCode = 0;
        }
        listener.owner.notifyPayResult(listener.context, payResultCode, message, listener.callback);
    }
}
