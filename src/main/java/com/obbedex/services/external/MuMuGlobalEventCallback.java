/*
 * Game-wide listener, registered once, for SDK screen visibility and logouts.
 */
package com.obbedex.services.external;

public interface MuMuGlobalEventCallback {

    void isShowingSdkUI(boolean showing);

    void onLogout(int code);
}
