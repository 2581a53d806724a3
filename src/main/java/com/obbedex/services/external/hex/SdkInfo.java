package com.obbedex.services.external.hex;

/**
 * The SDK's version as handed to the analytics engine; the same value SdkManager.getVersion() sends to the servers.
 */
public final class SdkInfo {

    public static final String VERSION = "1.0";

    private SdkInfo() {
    }
}
