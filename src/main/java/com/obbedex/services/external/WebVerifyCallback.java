/*
 * A listener: success carries a message string, cancel carries nothing.
 */
package com.obbedex.services.external;

public interface WebVerifyCallback {

    void onSuccess(String message);

    void onCancel();
}
