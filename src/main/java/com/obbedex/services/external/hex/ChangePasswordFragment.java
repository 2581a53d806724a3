/*
 * Builds the first step of a password change on the shared account layout: a password field, an
 * SMS code field with a send link, and a Next button. The code field and link show only when
 * SdkManager reports a bound mobile, read once at creation. Next stays off until either field
 * holds text. It then packs one proof with its type into the arguments of NewPasswordFragment and
 * opens it; no server call is made at this step.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.util.ResponseCallback;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;

/**
 * 修改密码, the first step: the player proves the account by the old password, or by an SMS code
 * sent to the bound mobile; NewPasswordFragment then takes the new password with that proof.
 */
public class ChangePasswordFragment extends AccountBaseFragment {
    private EditText passwordEdit, codeEdit;
    private MuMuLoadingButton nextButton;
    /**
     * Copy of the bound mobile taken at view creation; both sending the code and the next step use
     * it, so a later change is not seen here.
     */
    private String mobile;

    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        initTitle(rootView, ResourceUtil.getResourceId("string", "mumu_sdk_user_center_change_pw"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        initDefaultCloseButton(rootView);
        hideSmsLogin();
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // nextButton is assigned further down, and the watcher runs only on later edits,
                // so it is set by then. Either field is enough, so Next can go on with only a
                // password or only a code.
                nextButton.setEnabled(passwordEdit.length() > 0 || codeEdit.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };
        MuMuEditTextLayout passwordLayout = rootView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_edittext_layout_1"));
        passwordLayout.setPasswordStyle();
        passwordEdit = passwordLayout.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_input_edittext"));
        passwordEdit.setHint(ResourceUtil.getResourceId("string", "mumu_sdk_identify_hint_password"));
        passwordEdit.addTextChangedListener(watcher);
        // Both layouts hold a child with the same id, so each field is looked up inside its own
        // layout, not from the root.
        View codeLayout = rootView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_edittext_layout_2"));
        codeEdit = codeLayout.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_input_edittext"));
        codeEdit.setHint(ResourceUtil.getResourceId("string", "mumu_sdk_identify_hint_sms"));
        codeEdit.addTextChangedListener(watcher);
        TextView sendCode = rootView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_retrieve_option"));
        sendCode.setText(ResourceUtil.getResourceId("string", "mumu_sdk_identify_send_captcha"));
        sendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        // Without a bound mobile the old password is the only proof.
        mobile = SdkManager.getInstance().getMobile();
        codeLayout.setVisibility(TextUtils.isEmpty(mobile) ? View.GONE : View.VISIBLE);
        // The send link copies the code field's visibility, so both hide together.
        sendCode.setVisibility(codeLayout.getVisibility());
        nextButton = rootView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_input_button"));
        nextButton.setText(ResourceUtil.getResourceId("string", "mumu_sdk_identify_next"));
        // Off at the start, as both fields are empty.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        return rootView;
    }

    private void sendCode() {
        // "psw_change" names the purpose. The code goes to the stored bound mobile, not to typed
        // input, and success shows a sent toast.
        MumuApi.getInstance().requestCaptcha(mobile, "psw_change", new ResponseCallback<BaseResponse>(mAc) {
            @Override
            public void onSuccess(BaseResponse result) {
                ToastUtil.showToastRes(ResourceUtil.getResourceId("string", "mumu_sdk_login_code_sent"));
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.showToastDefault(msg);
            }
        });
    }

    /** An entered SMS code is the proof; else the old password is. */
    private void next() {
        Bundle bundle = new Bundle();
        String code = codeEdit.getText().toString();
        // If both fields hold text, the code wins and the typed password is not passed on.
        // Example: code "123456" with any password gives type "type_update_psw_by_sms", sms_code
        // "123456" and the stored mobile.
        if (TextUtils.isEmpty(code)) {
            bundle.putString("type", "type_update_psw_by_psw");
            // Next is enabled and the code is empty, so the password field has text and old_psw is
            // not empty here.
            bundle.putString("old_psw", passwordEdit.getText().toString());
        } else {
            bundle.putString("type", "type_update_psw_by_sms");
            bundle.putString("sms_code", code);
            bundle.putString("mobile", mobile);
        }
        NewPasswordFragment fragment = new NewPasswordFragment();
        fragment.setArguments(bundle);
        entry(fragment, true);
    }
}
