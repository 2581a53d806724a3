/*
 * Builds a login form of user id and password once and keeps the view for reuse, filling in the id
 * from the arguments when one is given. Pressing the button checks both fields, shows loading,
 * waits for LoginService to be ready and then sends loginByUserId. Success and the verification
 * step are handed to LoginService. Every failure goes through onLoginFailed, which stops the
 * loading state before the base class handles it. Back, from the title bar or through
 * FragmentBackHandler, goes to the previous page through the activity API.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.util.ResponseCallback;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView2;

/**
 * ID登录页面: login with the user id and its password. Back returns to the page before it.
 */
public class UserIdLoginFragment extends BaseLoginFragment implements FragmentBackHandler {
    /**
     * Kept across onCreateView calls, so the typed text and the listeners survive when the page is
     * shown again.
     */
    private View rootView;
    private EditText userIdEdit;
    private EditText passwordEdit;
    private MuMuLoadingButton loginButton;

    @Override
    public int getPageType() {
        return LoginPageNames.PAGE_USER_ID;
    }

    private String text(String name) {
        return getString(ResourceUtil.getResourceId("string", name));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so the reused view is first taken out of its old one.
        // endViewTransition clears any running removal transition that would still hold the view.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(ResourceUtil.getResourceId("layout", "mumu_sdk_login_user_id"), container, false);
        TitleBarView2 titleBar = (TitleBarView2) rootView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_title_bar_view"));
        userIdEdit = (EditText) rootView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_login_user_id"));
        passwordEdit = (EditText) rootView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_login_password"));
        loginButton = (MuMuLoadingButton) rootView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_input_button"));
        titleBar.setTitleAndLogo(ResourceUtil.getResourceId("string", "mumu_sdk_login_by_id_title"), ResourceUtil.getResourceId("drawable", "mumu_sdk_logo2"), -1, -1);
        titleBar.setBackListener(new ViewUtils.ClickAction() {
            @Override
            public void onClick() {
                onBackPressed();
            }
        });
        titleBar.showBackIcon();
        Bundle args = getArguments();
        // getInt gives 0 when the key is missing, so only a positive id is filled in; for example,
        // 12345 appears as "12345".
        if (args != null && args.getInt(EXTRA_SHARED_PAGE_USER_ID) > 0) {
            userIdEdit.setText(String.valueOf(args.getInt(EXTRA_SHARED_PAGE_USER_ID)));
        }
        loginButton.setText(ResourceUtil.getResourceId("string", "mumu_sdk_login_button"));
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
    }

    private void login() {
        String userId = userIdEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString().trim();
        // Allowing one to nine digits keeps parseInt below Integer.MAX_VALUE. For example,
        // 999999999 passes, 1234567890 is rejected, and 007 parses as 7.
        if (!userId.matches("\\d{1,9}")) {
            ToastUtil.showToast(mAc, text("mumu_sdk_login_error_user_id_null"));
            return;
        }
        // The password is trimmed before this check, so input made only of spaces counts as empty.
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast(mAc, text("mumu_sdk_login_error_password_null"));
            return;
        }
        reportClick("登录按钮");
        // Loading starts before the readiness check; each failure path below ends it through
        // onLoginFailed.
        loginButton.startLoading();
        final int id = Integer.parseInt(userId);
        // The login request is sent only after LoginService reports that it is ready.
        LoginService.ensureReady(mAc, new LoginService.ReadyCallback() {
            @Override
            public void onFail(int code, String message) {
                onLoginFailed(code, message, true);
            }

            @Override
            public void onReady(String accessToken) {
                MumuApi.getInstance().loginByUserId(id, password, new ResponseCallback<LoginResponse>(mAc) {
                    @Override
                    public void onSuccess(LoginResponse info) {
                        // After a successful login the button's loading state is not stopped here;
                        // LoginService.onLoginSuccess takes over.
                        LoginService.onLoginSuccess(mAc, "", info);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        onLoginFailed(code, msg, true);
                    }

                    @Override
                    protected String handleVerify(LoginResponse info) {
                        // Checking whether the answer needs verification is left to LoginService.
                        return LoginService.verify(mAc, "", info);
                    }
                });
            }
        });
    }

    @Override
    public void onLoginFailed(int code, String message, boolean toast) {
        // loginButton is null if a failure arrives before the view has been created.
        if (loginButton != null) {
            loginButton.stopLoading();
        }
        super.onLoginFailed(code, message, toast);
    }

    @Override
    public boolean onBackPressed() {
        ActivityApi api = getBaseActivityApi();
        if (api != null) {
            api.goBack(mAc);
        }
        // Returns true even when there is no activity API, so this page always consumes back.
        return true;
    }
}
