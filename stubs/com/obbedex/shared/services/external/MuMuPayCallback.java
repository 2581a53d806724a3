/*
 * Stand-in for the separate shared-SDK app (package com.obbedex.shared.sdk), which is not installed here.
 * Only the members the bridge (com.obbedex.services.bridge) calls.
 */
package com.obbedex.shared.services.external;

public interface MuMuPayCallback {

    void onFinished(int code);
}
