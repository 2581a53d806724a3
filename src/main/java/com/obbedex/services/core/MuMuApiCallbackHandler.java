/*
 * Routes results from the external SDK to callbacks that callers have registered, one slot per
 * kind. Login, pay, quit, verify and privacy callbacks are one-shot: each handler clears its slot
 * before invoking it, so a registration is answered at most once and a callback may register its
 * successor during its own call. The global event callback stays until destroy. When a slot is
 * empty, the result is only logged and dropped.
 */
package com.obbedex.services.core;

import com.obbedex.services.external.MuMuApiCallback;
import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.MuMuPayCallback;
import com.obbedex.services.external.MuMuQuitCallback;
import com.obbedex.services.external.WebPrivacyResultCallback;
import com.obbedex.services.external.WebVerifyCallback;
import com.obbedex.services.external.hex.LoginService;
import com.obbedex.services.external.hex.SdkLog;
import com.obbedex.services.external.hex.TrackHelper;
import com.obbedex.services.util.event.EventBus;

public class MuMuApiCallbackHandler implements MuMuApiCallback {

    private MuMuLoginCallback mLogin = null;

    private MuMuPayCallback mPay = null;

    private MuMuGlobalEventCallback mGlobalEvent = null;

    private MuMuQuitCallback mQuit = null;

    private WebVerifyCallback mVerify = null;

    private WebPrivacyResultCallback mPrivacyVerify = null;

    /**
     * Each register overload replaces whatever was in its slot without notice; passing null clears
     * it.
     */
    public void register(MuMuLoginCallback login) {
        mLogin = login;
    }

    @Override
    public void onIsShowingSdkPage(boolean isShowing) {
        if (mGlobalEvent == null) {
            SdkLog.logError("fail to call onIsShowingSdkPage");
            return;
        }
        mGlobalEvent.isShowingSdkUI(isShowing);
    }

    public MuMuLoginCallback getLogin() {
        return mLogin;
    }

    public void register(MuMuPayCallback pay) {
        mPay = pay;
    }

    public void register(MuMuGlobalEventCallback globalEvent) {
        mGlobalEvent = globalEvent;
    }

    public void register(MuMuQuitCallback quit) {
        mQuit = quit;
    }

    public void register(WebVerifyCallback verify) {
        mVerify = verify;
    }

    public void register(WebPrivacyResultCallback privacy) {
        mPrivacyVerify = privacy;
    }

    @Override
    public void onLogin(MuMuLoginInfo info) {
        // Copied to a local so the call still reaches this callback after the field is cleared
        // below.
        MuMuLoginCallback login = mLogin;
        if (login == null) {
            SdkLog.logError("fail to call onLogin with info" + info.getCode() + info.getUid());
            return;
        }
        // Cleared before the tracking marks and the call, so a second onLogin without a new
        // register is only logged.
        mLogin = null;
        TrackHelper.markGameLogoutStart();
        TrackHelper.markScreenTimeLogoutStart();
        login.onEvent(info);
    }

    @Override
    public void onPay(int code) {
        MuMuPayCallback pay = mPay;
        if (pay == null) {
            SdkLog.logError("fail to call onPay with code:" + code);
            return;
        }
        mPay = null;
        pay.onFinished(code);
    }

    @Override
    public void onLogout(int code) {
        // Posted before the null check, so EventBus subscribers hear of a logout even when no
        // global event callback is registered.
        EventBus.INSTANCE.post(new LoginService.LogoutEvent(code));
        if (mGlobalEvent == null) {
            SdkLog.logError("fail to call Logout" + code);
            return;
        }
        mGlobalEvent.onLogout(code);
    }

    @Override
    public void onQuit(boolean isYes) {
        MuMuQuitCallback quit = mQuit;
        if (quit == null) {
            SdkLog.logError("fail to call quit with intention:" + isYes);
            return;
        }
        mQuit = null;
        // true calls onConfirm and false calls onCancel; either way the slot is already empty.
        if (isYes) {
            quit.onConfirm();
        } else {
            quit.onCancel();
        }
    }

    @Override
    public void onVerify(boolean isPass, String message) {
        WebVerifyCallback verify = mVerify;
        if (verify == null) {
            SdkLog.logError("fail to call Verify:" + isPass + message);
            return;
        }
        mVerify = null;
        // On failure the message is not passed on, because onCancel takes no argument.
        if (isPass) {
            verify.onSuccess(message);
        } else {
            verify.onCancel();
        }
    }

    @Override
    public void onPrivacyResult(boolean isPass, String message) {
        WebPrivacyResultCallback privacy = mPrivacyVerify;
        if (privacy == null) {
            SdkLog.logError("fail to call onPrivacyResult:" + isPass + message);
            return;
        }
        mPrivacyVerify = null;
        // Both outcomes receive the message, unlike onVerify.
        if (isPass) {
            privacy.onConform(message);
        } else {
            privacy.onReject(message);
        }
    }

    @Override
    public void destroy() {
        // Empties every slot, including the global event callback, so later SDK results are only
        // logged until callbacks are registered again.
        mLogin = null;
        mPay = null;
        mGlobalEvent = null;
        mQuit = null;
        mVerify = null;
        mPrivacyVerify = null;
    }

}
