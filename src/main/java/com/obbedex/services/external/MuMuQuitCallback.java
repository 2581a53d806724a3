/*
 * A listener with two no-argument outcomes: confirm and cancel.
 */
package com.obbedex.services.external;

public interface MuMuQuitCallback {

    void onConfirm();

    void onCancel();
}
