/*
 * Receives the result code of a payment started through pay.
 */
package com.obbedex.services.external;

public interface MuMuPayCallback {

    void onFinished(int code);
}
