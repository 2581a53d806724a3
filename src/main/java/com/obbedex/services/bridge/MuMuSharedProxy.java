/*
 * Each bridge proxy implements this check for whether calls may go to the shared SDK.
 */
package com.obbedex.services.bridge;

public interface MuMuSharedProxy {

	boolean enableSharedLibrary();
}
