/*
 * A listener with two outcomes, each handed a message string.
 */
package com.obbedex.services.external;

public interface WebPrivacyResultCallback {

    void onConform(String message);

    void onReject(String message);
}
