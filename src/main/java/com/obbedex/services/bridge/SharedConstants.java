package com.obbedex.services.bridge;

/**
 * Constants for the shared SDK ({@code com.obbedex.shared.sdk}) bridge.
 */
public final class SharedConstants {

    /**
     * Holds constants only and is never instantiated.
     */
    private SharedConstants() {
    }

    /** Package name of the shared SDK whose version is checked before enabling the shared library. */
    public static final String SHARED_PACKAGE_NAME = "com.obbedex.shared.sdk";
}
