/*
 * Screen that asks for the current pay password before it can be changed. The confirm button sends
 * the input to checkPayPassword. A fail code shows the remaining attempts and locks entry at zero,
 * while any other successful response opens NewPasswordFragment with the returned ticket. canInput
 * and the field's text together decide whether the confirm button is enabled, and fromTag, read in
 * onCreateView, picks the back target and is passed on to the next screen.
 */
package com.obbedex.services.external.hex;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.util.ResponseCallback;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;

public class VerifyOldPayPswFragment extends AccountBaseFragment implements FragmentBackHandler {
    private MuMuLoadingButton confirmButton;
    private EditText inputEdit;
    /**
     * Becomes false once no attempts remain and is never set back, so the button stays off
     * whatever is typed.
     */
    private boolean canInput = true;
    /**
     * Origin tag from the arguments; an empty string means no origin was given, and the back press
     * then pops to AccountManageFragment.
     */
    private String fromTag = "";
    private TextView warnView;

    /**
     * Pushes the modify screen under the tag "ModifyPswFragment", with arguments that mark this as
     * a pay-password update.
     */
    private void openModifyPsw(String ticket) {
        Fragment fragment = new NewPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ticket", ticket);
        // These arguments go to NewPasswordFragment, and the ticket from the successful check
        // is passed along with them.
        bundle.putString("type", "type_update_pay_psw");
        bundle.putInt("theme", 2);
        bundle.putInt("center_title_id", ResourceUtil.getResourceId("string", "mumu_sdk_user_center_modify_pay_password"));
        bundle.putString(BaseFragment.FROM_TAG, this.fromTag);
        fragment.setArguments(bundle);
        entry(fragment, true, "ModifyPswFragment");
    }

    /**
     * Each callback checks isAdded because the reply can arrive after the fragment has been
     * detached, when its views and toasts no longer apply.
     */
    private void verifyPayPsw(String psw) {
        MumuApi.getInstance().checkPayPassword(psw, "pay_psw_change", new ResponseCallback<PayPswResult>(mAc) {
            @Override
            public void onError(int code, String message) {
                if (VerifyOldPayPswFragment.this.isAdded()) {
                    VerifyOldPayPswFragment.this.clearInput();
                    ToastUtil.showToastDefault(message);
                }
            }

            public void onSuccess(PayPswResult result) {
                if (VerifyOldPayPswFragment.this.isAdded() && result != null) {
                    // A failed check still arrives in onSuccess, so the fail code must be tested
                    // before the result is treated as a pass.
                    if (result.getCode() == ResponseCallback.API_ERROR_CODE_PWS_PAY_FAIL) {
                        showRemainChance(result.remainChance);
                        return;
                    }
                    // Hides any earlier attempt warning before moving on.
                    if (warnView != null) {
                        warnView.setVisibility(View.GONE);
                    }
                    openModifyPsw(result.ticket);
                }
            }
        });
    }

    /**
     * Reuses a shared two-field layout: the first field is hidden and the second becomes a masked
     * password input. The text watcher rechecks the button on every edit.
     */
    private void initViews(View view) {
        setHeaderMode(0);
        initHeader();
        initContent();
        setHintText(ResourceUtil.getResourceId("string", "mumu_sdk_user_center_identify_update_psw_hint"));
        setBackClickListener(view, new View.OnClickListener() {
            public void onClick(View view) {
                onBackClicked();
            }
        });
        MuMuEditTextLayout firstLayout = (MuMuEditTextLayout) view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_edittext_layout_1"));
        if (firstLayout != null) {
            firstLayout.setVisibility(View.GONE);
        }
        MuMuEditTextLayout passwordLayout = (MuMuEditTextLayout) view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_edittext_layout_2"));
        passwordLayout.setPasswordInput();
        inputEdit = (EditText) passwordLayout.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_input_edittext"));
        inputEdit.setHint(ResourceUtil.getResourceId("string", "mumu_sdk_login_input_old_pay_pw"));
        inputEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                refreshConfirmState();
            }
        });
        confirmButton = (MuMuLoadingButton) view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_input_button"));
        confirmButton.setText(ResourceUtil.getResourceId("string", "mumu_sdk_alert_confirm"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Sends the text exactly as typed, without trimming.
                String psw = inputEdit.getText().toString();
                verifyPayPsw(psw);
            }
        });
        warnView = (TextView)view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_warn_view"));
    }

    /**
     * The span colors the character at index 3, which is the first digit of the count because the
     * prefix before it has three characters; with 2 remaining, the "2" is colored.
     */
    private void showRemainChance(int remainChance) {
        final String tips = "支付密码输入错误";
        ToastUtil.showToastDefault(tips);
        final String str = "你还有" + remainChance + "次输入机会！";
        if (warnView != null) {
            warnView.setVisibility(View.VISIBLE);
            SpannableString ss = new SpannableString(str);
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF0068"));
            ss.setSpan(span, 3,4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            warnView.setText(ss);
        } else {
            ToastUtil.showToastDefault(str);
        }
        // At zero or below, entry stays locked for the rest of this fragment's life.
        if (remainChance <= 0) {
            confirmButton.setEnabled(false);
            canInput = false;
        }
    }

    /**
     * From the goods-info flow it passes IdentifyUserFragment to clear; from any other origin it
     * passes AccountManageFragment to pop.
     */
    private void onBackClicked() {
        if (this.fromTag.equals("fragment_tag_goods_info")) {
            clear("IdentifyUserFragment");
            return;
        }
        pop("AccountManageFragment");
    }

    /**
     * A null field counts as having text, so canInput alone then decides. With canInput true and
     * the text "", the button is disabled.
     */
    private void refreshConfirmState() {
        boolean hasText;
        boolean enabled = false;
        if (inputEdit == null || !TextUtils.isEmpty(inputEdit.getText())) {
            hasText = true;
        } else {
            hasText = false;
        }
        if (canInput && hasText) {
            enabled = true;
        }
        confirmButton.setEnabled(enabled);
    }

    /**
     * Clearing the field also fires the watcher, and the explicit refresh repeats the same check.
     */
    private void clearInput() {
        inputEdit.setText("");
        refreshConfirmState();
    }

    /**
     * Always reports the back press as handled, after running the same navigation as the header
     * back button.
     */
    public boolean onBackPressed() {
        onBackClicked();
        return true;
    }

    /**
     * Returns null without wiring views if the base class made none; otherwise it reads the origin
     * tag, then sets up the views.
     */
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = super.onCreateView(layoutInflater, viewGroup, bundle);
        if (view == null) {
            return null;
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.fromTag = arguments.getString(BaseFragment.FROM_TAG, "");
        }
        initViews(view);
        return view;
    }
}
