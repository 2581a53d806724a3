package com.obbedex.services.external.hex;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * The consent check before paying. The user's consent counts as given once the server has
 * confirmed the signed-in user (a user info answer with code 0, see FloatingBallManager); until
 * then verify asks the server and only a confirmed user may pay.
 */
public class ConsentConfig {
    public static final ConsentConfig instance = new ConsentConfig();
    public static final ConsentConfig verifier = instance;

    private volatile boolean agreed;

    public interface VerifyCallback {
        void onVerified(boolean verified, String msg);
    }

    public void setAgreed(boolean agreed) {
        this.agreed = agreed;
    }

    public boolean isAgreed() {
        return agreed;
    }

    /**
     * Answers on the main thread whether the order (price, pay mode code 1 goods / 2 coin) may be
     * paid now.
     */
    public void verify(String price, int payModeCode, final VerifyCallback callback) {
        SdkLog.logDebugAll("ConsentConfig", "verify price=" + price + " mode=" + payModeCode + " agreed=" + agreed);
        if (agreed) {
            answer(callback, true, null);
            return;
        }
        MumuApi.getInstance().requestUserInfo(1, new ResultCallback<UserInfoResponse>() {
            @Override
            public void onFinish(UserInfoResponse result) {
                if (result != null && result.getCode() == 0) {
                    setAgreed(true);
                    CachedUserInfo cachedUser = CachedUserInfo.convert(result);
                    SdkManager.getInstance().setCachedUser(cachedUser);
                    answer(callback, true, null);
                } else {
                    answer(callback, false, result != null ? result.getMsg() : null);
                }
            }

            @Override
            public void onException(Exception e) {
                answer(callback, false, null);
            }
        });
    }

    /** Tells the user why the order can't be paid; closePage also closes the pay page. */
    public void showError(Activity activity, String msg, boolean closePage) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            msg = activity.getString(ResourceUtil.getResourceId("string", "mumu_sdk_user_center_webview_load_fail_tips"));
        }
        ToastUtil.showWarningWithDuration(activity, msg, 0);
        if (closePage) {
            activity.finish();
        }
    }

    private static void answer(final VerifyCallback callback, final boolean verified, final String msg) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onVerified(verified, msg);
            }
        });
    }
}
