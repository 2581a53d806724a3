/*
 * Second step of changing the bound phone number. It takes a verify token from its arguments and
 * collects a new number and a captcha. Requesting a captcha disables the captcha button behind a
 * two-minute countdown. Submitting sends number, captcha and token. On success it writes the
 * number into the active login, refreshes the profile to pick up the nickname, saves the login and
 * closes.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.util.ResponseCallback;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.TitleBarView;

public class ChangePhoneFragment2 extends BaseFragment {

    private EditText newPhoneInput;
    private EditText captchaInput;
    private Button captchaButton;
    private Button submitButton;
    private LoadingView loadingView;

    /**
     * Created on each captcha request. It is cancelled by a failed request and in onDestroy, and
     * restores the button in onFinish.
     */
    private CaptchaTimer countDownTimer;
    /**
     * Read from the "verify_token" argument and forwarded unchanged to requestChangePhone; null
     * when the fragment has no arguments.
     */
    private String verifyToken;

    /**
     * The token travels in the arguments bundle rather than a field, so onCreateView can read it
     * back there.
     */
    public static ChangePhoneFragment2 newInstance(String token) {
        ChangePhoneFragment2 fragment =
                new ChangePhoneFragment2();
        Bundle bundle = new Bundle();
        bundle.putString("verify_token", token);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        verifyToken = getArguments() != null ? getArguments().getString("verify_token") : null;
        View contentView = inflater.inflate(ResourceUtil.getResourceId("layout", "mumu_sdk_uc_change_phone_2"), container, false);

        TitleBarView titleBar = (TitleBarView) contentView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_feedback_title_bar_view"));
        titleBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        titleBar.setBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        }, getString(ResourceUtil.getResourceId("string", "mumu_sdk_user_center_change_phone")));

        newPhoneInput = (EditText) contentView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_uc_change_phone_new_number"));
        final View newCleanButton = contentView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_uc_change_phone_new_number_clean"));
        initEditText(newPhoneInput, newCleanButton);

        captchaInput = (EditText) contentView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_uc_change_phone_new_captcha"));
        final View captchaCleanButton = contentView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_uc_change_phone_new_captcha_clean"));
        initEditText(captchaInput, captchaCleanButton);

        captchaButton = (Button) contentView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_uc_change_phone_new_captcha_bt"));
        captchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String mobile = newPhoneInput.getEditableText().toString();
                // An empty number shows a hint toast and sends no request.
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtil.showToast(getActivity(),
                            getString(ResourceUtil.getResourceId("string", "mumu_sdk_user_center_change_phone_new_hint")));
                    return;
                }
                MumuApi.getInstance().requestCaptcha(mobile, "mobi_change",
                        new ResponseCallback<BaseResponse>(getActivity()) {
                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                // A failed request stops the countdown and puts the button back to
                                // its enabled color and label, so the user can ask again at once.
                                ToastUtil.showToast(getActivity(), errorMsg);
                                countDownTimer.cancel();
                                captchaButton.setEnabled(true);
                                captchaButton.setTextColor(getResources().getColor(ResourceUtil.getResourceId("color", "mumu_sdk_login_button_font")));
                                captchaButton.setText(getString(ResourceUtil.getResourceId("string", "mumu_sdk_login_button_captcha")));
                            }

                            @Override
                            public void onSuccess(BaseResponse response) {
                                ToastUtil.showToast(getActivity(), response.getMsg());
                            }
                        });
                // The button is disabled immediately and counts down 120000 ms in 1000 ms ticks.
                // It comes back through onFinish or the error callback.
                captchaButton.setEnabled(false);
                countDownTimer = new CaptchaTimer(2 * 60 * 1000, 1000);
                countDownTimer.start();
            }
        });

        submitButton = (Button) contentView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_uc_change_phone_change"));
        loadingView = (LoadingView) contentView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_uc_change_phone_change_bar_view"));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String mobile = newPhoneInput.getEditableText().toString();
                // Both fields must be non-empty; each gap gets its own hint toast and stops the
                // submit.
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtil.showToast(getActivity(),
                            getString(ResourceUtil.getResourceId("string", "mumu_sdk_user_center_change_phone_new_hint")));
                    return;
                }

                final String captcha = captchaInput.getEditableText().toString();
                if (TextUtils.isEmpty(captcha)) {
                    ToastUtil.showToast(getActivity(),
                            getString(ResourceUtil.getResourceId("string", "mumu_sdk_login_captcha_hint")));
                    return;
                }

                // The loading view stands in for the submit button while the request runs; the
                // error callback swaps them back.
                loadingView.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.GONE);

                MumuApi.getInstance().requestChangePhone(mobile, captcha, verifyToken, new ResponseCallback<BaseResponse>(getActivity()) {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        loadingView.setVisibility(View.GONE);
                        submitButton.setVisibility(View.VISIBLE);

                        ToastUtil.showToast(getActivity(), errorMsg);
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        // Only with an active login does the flow continue, to stamp the new
                        // number on it and refresh the profile before saving.
                        final LoginInfo info = SdkManager.getInstance().getActiveLogin();
                        if (info != null) {
                            info.setMobile(mobile);
                            changePhone(info);
                        }
                    }
                });
            }
        });

        return contentView;
    }

    /**
     * Success and error both end in finishChange, so the login with the new number is saved even
     * when the profile fetch fails. Only the success path updates the username from the fetched
     * nickname.
     */
    private void changePhone(final LoginInfo loginInfo) {
        MumuApi.getInstance().requestUserInfo(1,
                new ResponseCallback<UserInfoResponse>(getActivity()) {
                    @Override
                    public void onSuccess(UserInfoResponse response) {
                        CachedUserInfo user = CachedUserInfo.convert(response);
                        if (user != null) {
                            loginInfo.setUsername(user.getNickName());
                        }
                        finishChange();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        finishChange();
                    }

                    private void finishChange() {
                        // The reply can arrive after the fragment is detached, e.g. recreated on
                        // rotation, when getString can no longer be used; the login is saved still.
                        if (isAdded()) {
                            ToastUtil.showToast(getActivity(),
                                    getString(ResourceUtil.getResourceId("string", "mumu_sdk_user_center_change_phone_change_success")));
                        }

                        // The save and close run whether or not the fragment is still added; only
                        // the toast is skipped.
                        SdkManager.getInstance().saveLogin(loginInfo);
                        close();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * An inner class, so it works directly on the fragment's captchaButton and resources.
     */
    class CaptchaTimer extends CountDownTimer {

        public CaptchaTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            captchaButton.setEnabled(true);
            captchaButton.setTextColor(getResources().getColor(ResourceUtil.getResourceId("color", "mumu_sdk_login_button_font")));
            captchaButton.setText(getString(ResourceUtil.getResourceId("string", "mumu_sdk_login_button_captcha")));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            captchaButton.setTextColor(getResources().getColor(ResourceUtil.getResourceId("color", "mumu_sdk_global_gray_20")));
            // Shows whole seconds left, truncated; 119500 ms displays "119".
            captchaButton.setText(String.valueOf(millisUntilFinished / 1000));
        }
    }
}
