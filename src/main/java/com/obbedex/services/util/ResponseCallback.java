/*
 * Turns a server response into onSuccess or onError calls on the activity's UI thread, chosen by
 * the response code. onFinish first resolves second-verification responses, replacing the response
 * with the body that handleVerify returns for as long as that code comes back, and then dispatches
 * exactly once. An invalid token goes either to the subclass's onUserLogout or to a relogin dialog
 * that clears the stored login and opens the login screen. Credential and device errors trigger
 * re-initialisation up to a limit shared by every instance. Nothing is delivered once the activity
 * is null or finishing.
 */
package com.obbedex.services.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.obbedex.services.core.Const;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.hex.BaseResponse;
import com.obbedex.services.external.hex.DialogBuilder;
import com.obbedex.services.external.hex.JsonMapper;
import com.obbedex.services.external.hex.LaunchController;
import com.obbedex.services.external.hex.MumuApi;
import com.obbedex.services.external.hex.ResourceUtil;
import com.obbedex.services.external.hex.ResultCallback;
import com.obbedex.services.external.hex.SdkManager;
import com.obbedex.services.external.hex.ShareLoginManager;
import com.obbedex.services.external.hex.TrackHelper;

public abstract class ResponseCallback<T extends BaseResponse> implements ResultCallback<T> {
    /**
     * Codes that are not named in the switch in onFinish, such as 1201, 1211, 4002 and 4011, fall
     * through to its default branch.
     */
    public static final int API_SUCCESS = 0;

    public static final int API_PARAMS_ERROR = 1001;

    public static final int API_SDK_VERSION_NOT_SUPPORT = 1002;

    public static final int API_SDK_CI_NOT_MATCH = 1006;

    public static final int API_SDK_CI_INVALID = 1007;

    public static final int API_SDK_DEVICE_INFO_INVALID = 1008;

    public static final int API_NEED_SET_PASSWORD = 2001;

    public static final int API_ERROR_CODE_NOT_SET_PWS_PAY = 2101;
    public static final int API_ERROR_CODE_PWS_PAY_FAIL = 2102;

    public static final int API_SDK_COIN_BALANCE_NO_ENOUGH = 1201;

    public static final int API_MIX_CREATE_ORDER_ERROR = 1211;

    public static final int API_SERVER_ERROR = 5001;

    public static final int API_MATRIX_SERVER_ERROR = 5006;

    public static final int API_INVALID_TOKEN = 4001;

    public static final int API_INVALID_TOKEN_GAME = 4002;

    /**
     * Never dispatched as such, because onFinish resolves it through handleVerify first.
     */
    public static final int API_NEED_SECOND_VERIFY = 3001;

    /**
     * Dispatched to onSuccess exactly as code 0 is.
     */
    public static final int API_BIND_AFTER_WECHAT_LOGIN = 3002;

    /**
     * 微信登录二维码过期
     */
    public static final int API_WECHAT_QR_CODE_OVERDUE = 1301;

    /**
     * 微信登录需要用户自行确认
     */
    public static final int API_WAIT_WECHAT_LOGIN = 1302;

    public static final int API_CHILD_DEFEND_DISABLE = 4010;

    public static final int API_CHILD_DEFEN_CONSUME_LIMITT = 4011;

    public static final int API_INVALID_PA_TOKEN = 4012;

    private static final int MAX_INIT_TIMES = 3;
    /**
     * Private and static, so the count is shared by every callback and nothing resets it: the
     * first three responses with code 1006, 1007 or 1008 trigger re-initialisation, and the fourth
     * and later go straight to onError.
     */
    private static int sReInitTimes;
    private Activity mActivity;

    public ResponseCallback(final Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void onException(Exception ex) {
        // onError is posted to the UI thread whichever thread reports the failure; code 0 marks a
        // generic error carrying a localized connection-failure message.
        if (this.mActivity != null && !this.mActivity.isFinishing()) {
            this.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onError(0, mActivity.getResources().getString(
                            ResourceUtil.getResourceId("string",
                                    "mumu_sdk_login_error_connect_server_fialed")));
                }
            });
        }
    }

    @Override
    public void onFinish(final T response) {
        // An empty or malformed body maps to null; it fails as a request that got no answer.
        if (response == null) {
            onException(null);
            return;
        }
        // When the activity is gone or finishing, the response is dropped without any callback.
        if (this.mActivity != null && !this.mActivity.isFinishing()) {
            T temp = response;
            // Each pass either continues with a replacement response, returns after posting an
            // error, or posts the dispatch and returns.
            while (true) {
                final int code = temp.getCode();
                if (code == API_NEED_SECOND_VERIFY) {
                    // Second verification returns a new response body that replaces the current one
                    String secondVerify = handleVerify(temp);
                    if (!TextUtils.isEmpty(secondVerify)) {
                        // Parsed into the same concrete class as the current response; the
                        // unchecked cast depends on fromJson returning that class, and a parse
                        // failure that gives null is reported as a data format error.
                        temp = (T) JsonMapper.fromJson(secondVerify, temp.getClass());
                        if (temp != null) {
                            continue;
                        } else {
                            this.mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onError(0, mActivity.getResources().getString(
                                            ResourceUtil.getResourceId("string",
                                                    "mumu_sdk_webview_verify_data_format_error")));
                                }
                            });
                            return;
                        }
                    } else {
                        // An empty result, which is what the default handleVerify returns, counts
                        // as the user cancelling verification, so without an override code 3001
                        // always ends here.
                        this.mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onError(0, mActivity.getResources().getString(
                                        ResourceUtil.getResourceId("string",
                                                "mumu_sdk_webview_verify_cancel_confirm")));
                            }
                        });
                        return;
                    }
                }
                final String msg = temp.getMsg();
                // Final copies for the Runnable, because temp may have been replaced during
                // verification.
                final T result = temp;
                this.mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        switch (code) {
                            case API_SUCCESS:
                            case API_BIND_AFTER_WECHAT_LOGIN:
                            {
                                onSuccess(result);
                                break;
                            }
                            // onUserLogout returning true means the subclass has handled the
                            // logout, so no dialog is shown.
                            case API_INVALID_TOKEN: {
                                if (!onUserLogout(result.getMsg())) {
                                    promptReLoginDialog(result.getMsg());
                                }
                                break;
                            }
                            case API_NEED_SET_PASSWORD: {
                                onError(0, result.getMsg());
                                break;
                            }
                            // Reported with its own code and an empty message, so the server's
                            // message is dropped and callers can tell this case apart from code 0.
                            case API_CHILD_DEFEND_DISABLE: {
                                onError(API_CHILD_DEFEND_DISABLE, "");
                                break;
                            }
                            case API_INVALID_PA_TOKEN: {
                                onError(API_INVALID_PA_TOKEN, result.getMsg());
                                break;
                            }
                            // These server and parameter errors become the generic code 0 with the
                            // server's message.
                            case API_SERVER_ERROR:
                            case API_MATRIX_SERVER_ERROR:
                            case API_PARAMS_ERROR:
                            case API_SDK_VERSION_NOT_SUPPORT: {
                                onError(0, result.getMsg());
                                break;
                            }
                            case API_WECHAT_QR_CODE_OVERDUE: {
                                onError(API_WECHAT_QR_CODE_OVERDUE, result.getMsg());
                                break;
                            }
                            // These codes reach onSuccess, so implementations must check
                            // result.getCode() to tell them apart from real success.
                            case API_WAIT_WECHAT_LOGIN:
                            case API_ERROR_CODE_NOT_SET_PWS_PAY:
                            case API_ERROR_CODE_PWS_PAY_FAIL:
                            {
                                onSuccess(result);
                                break;
                            }
                            case API_SDK_CI_NOT_MATCH:
                            case API_SDK_CI_INVALID:
                            case API_SDK_DEVICE_INFO_INVALID: {
                                // Re-initialise a limited number of times before reporting the error
                                if (sReInitTimes >= MAX_INIT_TIMES) {
                                    onError(0, result.getMsg());
                                } else {
                                    sReInitTimes++;
                                    // Code 1006 only clears credentials and logs out; 1007 and
                                    // 1008 also clear the id cache, refresh the device id and pass
                                    // it to setVersion before asking for init.
                                    if (code == API_SDK_CI_NOT_MATCH) {
                                        SdkManager.getInstance().clearCredentials();
                                        SdkManager.getInstance().logoutAll();
                                        onNeedInit();
                                    } else {
                                        SdkManager.getInstance().clearCredentials();
                                        SdkManager.getInstance().logoutAll();
                                        SdkManager.getInstance().clearIdCache();
                                        SdkManager.getInstance().refreshDeviceId();
                                        MumuApi.getInstance().setVersion(SdkManager.getInstance().getDeviceId());
                                        onNeedInit();
                                    }
                                }
                                break;
                            }
                            default: {
                                // A response that carries no message falls back to a localized
                                // unknown-error text.
                                if (TextUtils.isEmpty(msg)) {
                                    onError(0, mActivity.getResources().getString(
                                            ResourceUtil.getResourceId("string",
                                                    "mumu_sdk_unknown_error")));
                                } else {
                                    onError(0, msg);
                                }
                                break;
                            }
                        }

                    }
                });

                return;
            }
        }
    }

    /**
     * Subclasses override this to run the verification and return the new response body as JSON;
     * the default empty string is treated as a cancel.
     */
    protected String handleVerify(T temp) {
        return "";
    }

    /**
     * Hook that runs after the credential reset for codes 1006 to 1008; it does nothing by
     * default.
     */
    public void onNeedInit() {
    }

    public abstract void onSuccess(T result);

    public abstract void onError(int code, String msg);

    /**
     * 是否由调用方处理退出登陆事宜,如果为false,SDK内部会提示重新登陆
     */
    public boolean onUserLogout(String msg) {
        return false;
    }

    /**
     * With a reason, a dialog that cannot be cancelled shows it and logs out only after the user
     * confirms; with an empty reason, logout happens at once.
     */
    protected void promptReLoginDialog(String reason) {
        if (!TextUtils.isEmpty(reason)) {
            new DialogBuilder.Builder(mActivity)
                    .setMessage(reason)
                    .setCancelable(false)
                    .setPositiveButton(ResourceUtil.getResourceId("string","mumu_sdk_alert_confirm"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishLogout();
                        }
                    })
                    .show();
        } else {
            finishLogout();
        }
    }

    /**
     * Marks the active login as logged out, reports it, clears its three tokens, saves the cleared
     * state and removes it from the shared logins, in that order; the handler notification and the
     * login screen launch run even when there is no active login.
     */
    private void finishLogout() {
        LoginInfo loginInfo = SdkManager.getInstance().getActiveLogin();
        if (loginInfo != null) {
            loginInfo.setLogin(false);
            TrackHelper.reportGameLogout();
            loginInfo.setToken(null);
            loginInfo.setPlatformToken(null);
            loginInfo.setGameToken(null);
            SdkManager.getInstance().saveLogin(loginInfo);
            ShareLoginManager.instance.removeLogin(loginInfo);
        }
        MuMuApiImpl.getInstance().getHandler().onLogout(205);
        LaunchController.launchWithType(mActivity, Const.LaunchType.LOGIN);
    }
}
