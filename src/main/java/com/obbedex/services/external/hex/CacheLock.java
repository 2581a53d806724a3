package com.obbedex.services.external.hex;

/**
 * Its class object guards the H5 resource cache files.
 */
public final class CacheLock {
    private CacheLock() {
    }
}
