/*
 * Init results; a privacy rejection sends only onPrivacyResult(false), never onSuccess.
 */
package com.obbedex.services.external;

public interface MuMuInitCallback {

    void onSuccess();

    void onFailed();

    void onPrivacyResult(boolean isAgree);
}
