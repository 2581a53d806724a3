/*
 * Receives every login result; MuMuApiImpl treats code 0 as a success.
 */
package com.obbedex.services.external;

public interface MuMuLoginCallback {

    void onEvent(MuMuLoginInfo info);
}
