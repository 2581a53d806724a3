package com.obbedex.services.external;

/**
 * Where the SDK's screens report their results; MuMuApiCallbackHandler hands them to the game.
 */
public interface MuMuApiCallback {

    void onIsShowingSdkPage(boolean isShowing);

    void onLogin(MuMuLoginInfo info);

    void onPay(int code);

    void onLogout(int code);

    void onQuit(boolean isYes);

    void onVerify(boolean isPass, String message);

    void onPrivacyResult(boolean isPass, String message);

    void destroy();
}
