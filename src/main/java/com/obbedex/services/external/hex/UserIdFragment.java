/*
 * Shows the account ID given after sign-up, lets the user copy it, and offers one-key login using
 * the login response passed in the arguments. onCreateView builds the page once and reuses the
 * cached root on later calls, detaching it from any old parent first. The login button passes that
 * response to a ResponseCallback on a worker thread. The callback verifies the response through
 * LoginService, saves its URLs, records tracking events, and either completes login or shows the
 * error. The title bar's back button and the back key both return to the login page, while the
 * close button finishes the host activity.
 */
package com.obbedex.services.external.hex;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.util.ResponseCallback;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;

public class UserIdFragment extends BaseFragment implements FragmentBackHandler {
    /**
     * Kept across view recreations, so the inflated page and its listeners survive a return from
     * the back stack.
     */
    protected View rootView;
    private MuMuLoadingButton loginButton;
    /**
     * Stays -1 when the arguments omit bind_type; the value 4 makes both callbacks also send the
     * login_wechat tracking events.
     */
    private int bindType = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false; the fragment manager adds the returned view to
        // container.
        if (rootView == null) {
            rootView = inflater.inflate(ResourceUtil.getResourceId("layout", "mumu_sdk_user_id"), container, false);
            TitleBarView titleBarView = (TitleBarView) rootView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_title_bar_view"));
            String title = getString(ResourceUtil.getResourceId("string", "mumu_sdk_sign_up_success"));
            titleBarView.setBackButton(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showSignInPages();
                }
            }, title);
            titleBarView.setCloseButton(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityApi baseActivityApi = getBaseActivityApi();
                    if (baseActivityApi != null) {
                        // finishWithMessage receives the cancel text, and mAc.finish runs whether
                        // or not an activity API exists.
                        baseActivityApi.finishWithMessage(getString(ResourceUtil.getResourceId("string", "mumu_sdk_login_cancel")), mAc);
                    }
                    mAc.finish();
                }
            });
            if (ConfigUtil.isCompactMode()) {
                titleBarView.applyCompactMode();
            }
            TextView userIdView = (TextView) rootView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_user_id"));
            Bundle args = getArguments();
            LoginResponse userInfo = null;
            int userId = 0;
            if (args != null) {
                userInfo = (LoginResponse) args.getSerializable("login_envelope");
                // getInt returns 0 when the key is absent, so a missing user_id shows as ID 0.
                userId = args.getInt("user_id");
                bindType = args.getInt("bind_type", -1);
            }
            // Without a response the ID text keeps its layout default and the copy view gets no
            // listener.
            if (userInfo != null) {
                final String userIdStr = Integer.toString(userId);
                userIdView.setText(getString(ResourceUtil.getResourceId("string", "mumu_sdk_user_id_is")) + userIdStr);
                rootView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_copy_view")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager cm = (ClipboardManager) mAc.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies only the decimal ID, e.g. "123456", without the label shown
                        // before it on screen.
                        cm.setPrimaryClip(ClipData.newPlainText("ID", userIdStr));
                        ToastUtil.showToastRes(ResourceUtil.getResourceId("string", "mumu_sdk_copy_user_id_success"));
                    }
                });
            }
            loginButton = (MuMuLoadingButton) rootView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_input_button"));
            loginButton.setText(ResourceUtil.getResourceId("string", "mumu_sdk_one_key_login"));
            // Captured for the listener; with no response in the arguments the button does
            // nothing.
            final LoginResponse clickEnvelope = userInfo;
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickEnvelope != null) {
                        performOneKeyLogin(clickEnvelope);
                    }
                }
            });
        } else {
            // A cached view may still be a child of the previous container; endViewTransition
            // clears a pending removal transition that would keep it attached, and removeView lets
            // the fragment manager add it again without a second parent.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    private void performOneKeyLogin(final LoginResponse clickEnvelope) {
        // All handling, including onFinish, starts on a new worker thread rather than the UI
        // thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                ResponseCallback<LoginResponse> callback = new ResponseCallback<LoginResponse>(mAc) {
                    @Override
                    public void onSuccess(LoginResponse userinfo) {
                        LoginInfo loginInfo = SdkManager.getInstance().getActiveLogin();
                        // The phone is passed only when the active login has a bound mobile,
                        // otherwise an empty string.
                        String phone = loginInfo != null && loginInfo.isBindMobile() ? loginInfo.getMobile() : "";
                        SdkPrefs.saveWebUrls(userinfo);
                        EventTracker.trackWithUid(userinfo.gameUid, "login_success_sign");
                        if (bindType == 4) {
                            EventTracker.track("login_wechat_success");
                        }
                        LoginService.onLoginSuccess(mAc, phone, userinfo);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (bindType == 4) {
                            EventTracker.track("login_wechat_fail");
                        }
                        ToastUtil.showToast(getActivity(), errorMsg);
                    }

                    @Override
                    protected String handleVerify(LoginResponse data) {
                        LoginInfo info = SdkManager.getInstance().getActiveLogin();
                        String activeMobile = info != null && info.isBindMobile() ? info.getMobile() : "";
                        // Verification uses the same active-mobile rule as onSuccess, and
                        // LoginService's string result is returned to the callback.
                        return LoginService.verify(getActivity(), activeMobile, data);
                    }
                };
                // The response handled here is the one captured when the view was built, not a
                // newly fetched one.
                callback.onFinish(clickEnvelope);
            }
        }.start();
    }

    /**
     * Opens the quick sign-up page (the login screen: its SMS-code login creates the account) and
     * closes the sign-in/up page. Nothing happens if no activity API is available.
     */
    private void showSignInPages() {
        ActivityApi api = getBaseActivityApi();
        if (api != null) {
            api.openFragment("LoginFragment", mAc);
            api.closeFragment("SignInUpFragment", mAc);
        }
    }

    @Override
    public boolean onBackPressed() {
        showSignInPages();
        // Returning true marks the back press as consumed, so the default back handling does not
        // also run.
        return true;
    }
}
