package com.obbedex.services.external.hex;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.util.ResponseCallback;

/**
 * Login steps shared by the login screens: the server session, the login with a saved token,
 * saving a login and reporting it to the game, and the second verification.
 */
public class LoginService {
    /** Source codes reported with a login (MuMuLoginInfo.getSource). */
    public static final int SOURCE_TOKEN = 100;
    public static final int SOURCE_ACCOUNT = 102;

    public interface LoginCallback {
        void onSuccess(MuMuLoginInfo info);

        void onFailure(String message);

        void onError(String message);
    }

    public interface ReadyCallback {
        void onFail(int code, String message);

        void onReady(String accessToken);
    }

    /** Posted on util.event.EventBus when the user is logged out. */
    public static class LogoutEvent {
        public final int code;

        public LogoutEvent(int code) {
            this.code = code;
        }
    }

    /** The server's answer to MumuApi.createSession. */
    public static class Session extends BaseResponse {
        @Expose2
        @FieldKey("session_key")
        public String sessionKey;

        @Expose2
        @FieldKey("access_token")
        public String accessToken;
    }

    /**
     * Calls back once this device has a server session: at once when one is stored, else after
     * the server gave one. onReady gets the session's access token.
     */
    public static void ensureReady(Activity activity, final ReadyCallback callback) {
        StringPair credentials = SdkManager.getInstance().getCredentials();
        if (credentials != null && !TextUtils.isEmpty(credentials.first)) {
            callback.onReady(credentials.second);
            return;
        }
        MumuApi.getInstance().createSession(new ResponseCallback<Session>(activity) {
            @Override
            public void onSuccess(Session session) {
                SdkManager.getInstance().setCredentials(session.sessionKey, session.accessToken);
                callback.onReady(session.accessToken);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onFail(code, msg);
            }
        });
    }

    /**
     * Logs in again with the token of the saved login. A token the server no longer knows (4001,
     * 4012) marks that login logged out and ends in onFailure, without the relogin dialog.
     */
    public static void loginWithToken(final Activity activity, final String token, final LoginCallback callback) {
        ensureReady(activity, new ReadyCallback() {
            @Override
            public void onFail(int code, String message) {
                callback.onError(message);
            }

            @Override
            public void onReady(String accessToken) {
                MumuApi.getInstance().fetchLoginInfo(token, new ResponseCallback<LoginResponse>(activity) {
                    @Override
                    public void onSuccess(LoginResponse info) {
                        LoginInfo saved = SdkManager.getInstance().getCurrentLogin();
                        String phone = saved == null ? "" : saved.getMobile();
                        callback.onSuccess(saveLogin(activity, phone, info).convert(SOURCE_TOKEN));
                    }

                    @Override
                    public void onError(int code, String msg) {
                        if (code == API_INVALID_PA_TOKEN) {
                            onUserLogout(msg);
                        } else {
                            callback.onFailure(msg);
                        }
                    }

                    @Override
                    public boolean onUserLogout(String msg) {
                        LoginInfo saved = SdkManager.getInstance().getCurrentLogin();
                        if (saved != null) {
                            saved.setLogin(false);
                            SdkManager.getInstance().saveLogin(saved);
                        }
                        callback.onFailure(msg);
                        return true;
                    }

                    @Override
                    protected String handleVerify(LoginResponse info) {
                        LoginInfo saved = SdkManager.getInstance().getCurrentLogin();
                        return verify(activity, saved == null ? "" : saved.getMobile(), info);
                    }
                });
            }
        });
    }

    /**
     * Saves the login and reports it to the game: the LaunchActivity's controller closes the
     * page, or the game's callback is called directly outside one.
     */
    public static void onLoginSuccess(Activity activity, String phone, LoginResponse info) {
        MuMuLoginInfo result = saveLogin(activity, phone, info).convert(SOURCE_ACCOUNT);
        ActivityApi api = activity == null ? null : ActivityRecordManager.getInstance().findRecord(activity);
        if (api != null) {
            api.onLoginSuccess(result, activity);
        } else {
            MuMuApiImpl.getInstance().getHandler().onLogin(result);
        }
    }

    /**
     * The login becomes the current one, with its web addresses and credentials; the pay side
     * gets the game user and tracking the user id.
     */
    static LoginInfo saveLogin(Activity activity, String phone, LoginResponse info) {
        LoginInfo login = new LoginInfo();
        login.setUid(info.uid);
        login.setUserObfId(info.userObfId);
        login.setToken(info.userToken);
        login.setPlatformToken(TextUtils.isEmpty(info.platformToken) ? info.userToken : info.platformToken);
        login.setGameUid(info.gameUid);
        login.setGameToken(info.gameToken);
        login.setUsername(info.nickName);
        login.setMobile(phone == null ? "" : phone);
        login.setRegister(info.register);
        login.setBindMobile(info.bindMobile);
        login.setSetPsw(info.setPsw);
        login.setBindWechat(info.isBindWechat);
        login.setLogin(true);
        login.matrixToken = info.matrixToken;
        SdkPrefs.saveWebUrls(info);
        SdkManager.getInstance().saveLogin(login);
        SdkManager.getInstance().switchPriorLogin(login);
        SdkManager.getInstance().setCredentials(SdkManager.getInstance().getSessionKey(), info.userToken);
        GameAuthManager.getInstance().authorize(activity, info.gameUid, info.matrixToken);
        TrackHelper.setUserId(info.userObfId);
        return login;
    }

    /**
     * The second verification the server asked for (code 3001): its page with the ticket and the
     * user's mobile. Returns the answer that replaces the server's, or "" when it was cancelled.
     * Blocks, so it runs on the request's thread.
     */
    public static String verify(Activity activity, String mobile, LoginResponse info) {
        if (info == null) {
            return "";
        }
        String url = MumuApi.getInstance().buildTicketUrl(info.getUrl(), info.ticket);
        if (url != null && !TextUtils.isEmpty(mobile)) {
            url = url + (url.contains("?") ? "&" : "?") + "mobile=" + Uri.encode(mobile);
        }
        return VerifyUtil.verify(activity, url, info.cancelable);
    }
}
