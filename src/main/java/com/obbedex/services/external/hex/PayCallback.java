package com.obbedex.services.external.hex;

/**
 * Result of a pay channel: 0 fail, 1 success, 2 unknown/paying, 3 cancel, 4 QR payload ready (the
 * third argument then holds the QR content).
 */
public interface PayCallback {
    void onPayResult(int code, String desc, String productId);
}
