/*
 * Checked exception for SDK failures, built empty, with a message, or around a cause.
 */
package com.obbedex.services.external.hex;

public final class SdkException extends Exception {
    public SdkException() {
        super();
    }

    public SdkException(String message) {
        super(message);
    }

    public SdkException(Throwable cause) {
        super(cause);
    }
}
