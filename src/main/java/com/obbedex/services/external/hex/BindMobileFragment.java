/*
 * Takes a number and its SMS code and sends both to the server's change-phone call, with the
 * ticket from the page arguments. The loading button covers only that bind request. On success it
 * toasts and closes the page; on an error it toasts the server message and leaves the form for
 * another try.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.util.ResponseCallback;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.NewTitleBarView;

/**
 * Binds a mobile to the account after the identity check (PayPageNavigator, ticket in
 * "verify_token"; "bind_type" 3 after a payment): an SMS code to the new number, then the server
 * binds it. Done or back closes the page.
 */
public class BindMobileFragment extends BaseFragment {
    private EditText mobileView;
    private EditText captchaView;
    private MuMuLoadingButton bindButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getResourceId("layout", "mumu_sdk_bind_mobile"), container, false);
        NewTitleBarView titleBar = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_title_bar_view"));
        titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        mobileView = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_bind_mobile_number"));
        captchaView = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_bind_mobile_captcha"));
        // The code is requested for whatever the number field holds, with no local check; only an
        // error shows anything, as a toast.
        view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_bind_mobile_captcha_bt")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "mobi_bind" is this code's purpose; the password change page asks with
                // "psw_change".
                MumuApi.getInstance().requestCaptcha(mobileView.getText().toString(), "mobi_bind", new ResponseCallback<BaseResponse>(mAc) {
                    @Override
                    public void onSuccess(BaseResponse result) {
                    }

                    @Override
                    public void onError(int code, String msg) {
                        ToastUtil.showToastDefault(msg);
                    }
                });
            }
        });
        bindButton = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_input_button"));
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind();
            }
        });
        return view;
    }

    private void bind() {
        final String mobile = mobileView.getText().toString();
        String captcha = captchaView.getText().toString();
        // Missing arguments or a missing key give a null ticket, which is still sent.
        String ticket = getArguments() != null ? getArguments().getString("verify_token") : null;
        // An empty number or code, or no activity, ends the tap with no message and the button
        // idle.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(captcha) || mAc == null) {
            return;
        }
        // Loading starts only after the checks; both callbacks below stop it.
        bindButton.startLoading();
        MumuApi.getInstance().requestChangePhone(mobile, captcha, ticket, new ResponseCallback<BaseResponse>(mAc) {
            @Override
            public void onSuccess(BaseResponse result) {
                bindButton.stopLoading();
                // The text is resolved before close, while the fragment is still attached for
                // getString.
                ToastUtil.showSuccessDefault(getString(ResourceUtil.getResourceId("string", "mumu_sdk_bind_mobile_success")));
                close();
            }

            @Override
            public void onError(int code, String msg) {
                // Stops loading so the same number and code, or new ones, can be sent again.
                bindButton.stopLoading();
                ToastUtil.showToastDefault(msg);
            }
        });
    }
}
