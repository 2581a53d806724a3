/*
 * Logs in with a mobile and either an SMS code or a password, chosen by the passwordMode flag. The
 * view is inflated once and handed back on later onCreateView calls. Login checks the inputs,
 * waits for the protocol tip dialog if the box is unticked, calls LoginService.ensureReady and
 * only then the matching MumuApi login. On success the mobile moves to the front of the saved
 * list, and a new account opens UserIdFragment while an existing one finishes through
 * LoginService. Every failure stops the button's spinner before the base class handles it.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.login.optimize.view.ProtocolCheckBoxView2;
import com.obbedex.services.util.ResponseCallback;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView2;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录页面: mobile with SMS code, or mobile with password. The protocol must be agreed to first;
 * closing asks through QuitDialog. Mobiles that logged in here are offered again from a drop-down.
 */
public class LoginFragment extends BaseLoginFragment implements FragmentBackHandler {
    /**
     * Time, in milliseconds, before the send-code button comes back after a successful send: 60
     * seconds.
     */
    private static final int CODE_WAIT_MILLIS = 60000;

    private View rootView;
    private EditText mobileEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private View codeLayout;
    private MuMuCaptchaButton sendCodeButton;
    private ProtocolCheckBoxView2 protocolView;
    private MuMuLoadingButton loginButton;
    private TextView switchModeView;
    /**
     * Starts in SMS mode; it picks the visible input, the API call and the page type.
     */
    private boolean passwordMode = false;

    @Override
    public int getPageType() {
        return passwordMode ? LoginPageNames.PAGE_PASSWORD : LoginPageNames.PAGE_SMS;
    }

    /**
     * Works only after rootView is inflated, so it is used from onCreateView onward.
     */
    private View find(String name) {
        return rootView.findViewById(ResourceUtil.getResourceId("id", name));
    }

    private String text(String name) {
        return getString(ResourceUtil.getResourceId("string", name));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so the kept view is detached first; endViewTransition
        // ends a pending removal animation that would otherwise keep it attached.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
            return rootView;
        }
        // Not attached here; the fragment machinery adds the returned view.
        rootView = inflater.inflate(ResourceUtil.getResourceId("layout", "mumu_sdk_login"), container, false);
        TitleBarView2 titleBar = (TitleBarView2) find("mumu_sdk_title_bar_view");
        mobileEdit = (EditText) find("mumu_sdk_login_mobile");
        codeLayout = find("mumu_sdk_login_code_layout");
        codeEdit = (EditText) find("mumu_sdk_login_code");
        sendCodeButton = (MuMuCaptchaButton) find("mumu_sdk_login_send_code");
        passwordEdit = (EditText) find("mumu_sdk_login_password");
        protocolView = (ProtocolCheckBoxView2) find("mumu_sdk_login_protocol");
        loginButton = (MuMuLoadingButton) find("mumu_sdk_input_button");
        switchModeView = (TextView) find("mumu_sdk_login_switch_mode");

        titleBar.setTitleAndLogo(ResourceUtil.getResourceId("string", "mumu_sdk_login_title"), ResourceUtil.getResourceId("drawable", "mumu_sdk_logo2"), -1, -1);
        titleBar.setCloseButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askQuit();
            }
        });
        Bundle args = getArguments();
        // Fills the mobile shared from another page only when it is not empty.
        if (args != null && !TextUtils.isEmpty(args.getString(EXTRA_SHARED_PAGE_MOBILE))) {
            mobileEdit.setText(args.getString(EXTRA_SHARED_PAGE_MOBILE));
        }
        protocolView.setProtocolText(text("mumu_sdk_login_protocol_agree"), null);
        protocolView.refresh();
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        loginButton.setText(ResourceUtil.getResourceId("string", "mumu_sdk_login_button"));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        switchModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the mode, and the reported label names the mode just switched to, for
                // example "密码登录" when entering password mode.
                passwordMode = !passwordMode;
                showMode();
                reportClick(passwordMode ? "密码登录" : "验证码登录");
            }
        });
        find("mumu_sdk_login_by_id").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserIdLoginFragment fragment = new UserIdLoginFragment();
                Bundle bundle = new Bundle();
                // The ID login page receives the current page type under EXTRA_PAGE_TYPE.
                bundle.putInt(EXTRA_PAGE_TYPE, getPageType());
                fragment.setArguments(bundle);
                ActivityApi api = getBaseActivityApi();
                // With no activity API nothing is pushed, but the click is still reported.
                if (api != null) {
                    api.pushFragment(fragment, mAc);
                }
                reportClick("ID登录");
            }
        });
        find("mumu_sdk_login_share_arrow").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSavedMobiles();
            }
        });
        showMode();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    private void showMode() {
        // Exactly one of the two inputs is visible, and it is the one login reads.
        setVisible(codeLayout, !passwordMode);
        setVisible(passwordEdit, passwordMode);
        // The switch link names the other mode.
        switchModeView.setText(ResourceUtil.getResourceId("string", passwordMode ? "mumu_sdk_login_by_code" : "mumu_sdk_login_by_password"));
    }

    private void askQuit() {
        reportClick("关闭按钮");
        QuitDialog.showDialog(getActivityContext(), new QuitDialog.QuitCallback() {
            @Override
            public void onResult(boolean noRemind) {
                HandlerHost host = getHandlerHost();
                if (host != null) {
                    // Confirming quit cancels the whole login through the handler host; a missing
                    // host does nothing.
                    host.cancelLogin(mAc);
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Back is always consumed, so it only ever asks through the dialog and never closes the
        // page by itself.
        askQuit();
        return true;
    }

    private void sendCode() {
        final String mobile = mobileEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showToast(mAc, text("mumu_sdk_login_error_mobile_null"));
            return;
        }
        // Disabled before the request so repeated taps cannot send again; an error re-enables it
        // at once, a success only after CODE_WAIT_MILLIS.
        sendCodeButton.setEnabled(false);
        MumuApi.getInstance().requestCaptcha(mobile, "login", new ResponseCallback<BaseResponse>(mAc) {
            @Override
            public void onSuccess(BaseResponse result) {
                ToastUtil.showToast(mAc, text("mumu_sdk_login_code_sent"));
                // Posted on the button, so it runs on the UI thread.
                sendCodeButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendCodeButton.setEnabled(true);
                    }
                }, CODE_WAIT_MILLIS);
            }

            @Override
            public void onError(int code, String msg) {
                sendCodeButton.setEnabled(true);
                ToastUtil.showToast(mAc, msg);
            }
        });
        // Reported only when a request was actually sent.
        reportClick("获取验证码");
    }

    private void login() {
        final String mobile = mobileEdit.getText().toString().trim();
        // The secret is taken from the password field or the code field, whichever the current
        // mode shows.
        final String secret = (passwordMode ? passwordEdit : codeEdit).getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showToast(mAc, text("mumu_sdk_login_error_mobile_null"));
            return;
        }
        if (TextUtils.isEmpty(secret)) {
            ToastUtil.showToast(mAc, text(passwordMode ? "mumu_sdk_login_error_password_null" : "mumu_sdk_login_error_captcha_null"));
            return;
        }
        reportClick("登录按钮");
        // With the box unticked, login waits for the tip dialog; confirming ticks the box and logs
        // in with the values read above.
        if (!protocolView.isChecked()) {
            LoginTipDialog.createLoginTip(mAc, getHandlerHost(), new LoginTipDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    protocolView.setChecked(true);
                    startLogin(mobile, secret);
                }
            });
            return;
        }
        startLogin(mobile, secret);
    }

    private void startLogin(final String mobile, final String secret) {
        loginButton.startLoading();
        // The mode is captured now, so switching while ensureReady runs does not change which call
        // is made.
        final boolean byPassword = passwordMode;
        LoginService.ensureReady(mAc, new LoginService.ReadyCallback() {
            @Override
            public void onFail(int code, String message) {
                onLoginFailed(code, message, true);
            }

            @Override
            public void onReady(String accessToken) {
                ResponseCallback<LoginResponse> callback = new ResponseCallback<LoginResponse>(mAc) {
                    @Override
                    public void onSuccess(LoginResponse info) {
                        // Every successful login remembers the mobile, new accounts included.
                        rememberMobile(mobile);
                        // A new account goes to the sign-up result page instead of finishing the
                        // login here.
                        if (info.register) {
                            showUserId(mobile, info);
                        } else {
                            LoginService.onLoginSuccess(mAc, mobile, info);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        onLoginFailed(code, msg, true);
                    }

                    @Override
                    protected String handleVerify(LoginResponse info) {
                        // The response's verification step is handed to LoginService.verify with
                        // this mobile.
                        return LoginService.verify(mAc, mobile, info);
                    }
                };
                if (byPassword) {
                    MumuApi.getInstance().loginByPassword(mobile, secret, callback);
                } else {
                    MumuApi.getInstance().loginByMobile(mobile, secret, callback);
                }
            }
        });
    }

    /**
     * A new account: its login is saved, and the sign-up result page shows its id and finishes the
     * login with one key.
     */
    private void showUserId(String mobile, LoginResponse info) {
        // This page does not finish the login, so the spinner is stopped here.
        loginButton.stopLoading();
        LoginService.saveLogin(mAc, mobile, info);
        Bundle bundle = new Bundle();
        // The next page receives the whole response and the uid.
        bundle.putSerializable("login_envelope", info);
        bundle.putInt("user_id", info.uid);
        UserIdFragment fragment = new UserIdFragment();
        fragment.setArguments(bundle);
        ActivityApi api = getBaseActivityApi();
        if (api != null) {
            api.pushFragment(fragment, mAc);
        }
    }

    @Override
    public void onLoginFailed(int code, String message, boolean toast) {
        // The button can be null when no view has been built yet.
        if (loginButton != null) {
            loginButton.stopLoading();
        }
        super.onLoginFailed(code, message, toast);
    }

    private void rememberMobile(String mobile) {
        // Both modes share the PAGE_SMS list, newest first and without duplicates: a saved [B, A]
        // with a login as A becomes [A, B].
        List<String> saved = SdkPrefs.getLoginShareAccounts(mAc, LoginPageNames.PAGE_SMS);
        List<String> names = new ArrayList<>();
        names.add(mobile);
        if (saved != null) {
            for (String name : saved) {
                if (!names.contains(name)) {
                    names.add(name);
                }
            }
        }
        SdkPrefs.saveLoginShareAccounts(mAc, LoginPageNames.PAGE_SMS, names);
    }

    private void showSavedMobiles() {
        // The same list is edited by onRemove and saved back.
        final List<String> saved = SdkPrefs.getLoginShareAccounts(mAc, LoginPageNames.PAGE_SMS);
        if (saved == null || saved.isEmpty()) {
            return;
        }
        SharePopup popup = SharePopup.createPopup(mAc, saved, new SharePopup.ShareLoginCallback() {
            @Override
            public void onSelect(String value) {
                mobileEdit.setText(value);
            }

            @Override
            public void onRemove(String value) {
                saved.remove(value);
                // Removing the last mobile saves null instead of an empty list.
                SdkPrefs.saveLoginShareAccounts(mAc, LoginPageNames.PAGE_SMS, saved.isEmpty() ? null : saved);
            }

            @Override
            public void onDismiss() {
            }
        });
        // The popup is shown only when createPopup returned one.
        if (popup != null) {
            popup.showBelow(mobileEdit);
        }
    }
}
