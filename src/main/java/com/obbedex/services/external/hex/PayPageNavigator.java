/*
 * Identity check page that must pass before an account change. startChangePhone pushes it in SMS
 * mode with ChangePhoneFragment2 as the next page. onCreateView reads the arguments, stores the
 * mode and wires the views, so it must run before sendCaptcha or verify. verify sends the input to
 * the server as either a password or an SMS code. On success, openNext builds the next page from
 * the returned ticket and the arguments.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.util.ResponseCallback;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.NewTitleBarView;

/**
 * The identity check ("IdentifyUserFragment") before an account change. identify_type 1 checks
 * the login password, 0 an SMS code sent to the bound mobile. The server answers a ticket, which
 * opens next_fragment: ChangePhoneFragment2 gets it as its verify token, any other page gets it as
 * argument "verify_token" with "bind_type".
 */
public class PayPageNavigator extends BaseFragment {
    /**
     * Values of the "identify_type" argument: they pick the input hint, whether the captcha button
     * shows, and which verifyIdentity parameter carries the input.
     */
    public static final int IDENTIFY_BY_SMS = 0;
    public static final int IDENTIFY_BY_PASSWORD = 1;

    /**
     * Set in onCreateView and read later by verify, so the mode stays fixed for the life of the
     * view.
     */
    private int identifyType;
    private EditText inputView;
    private MuMuLoadingButton confirmButton;

    /** Starts the identity check before changing the bound mobile (ChangePhoneFragment). */
    public static void startChangePhone(Activity activity) {
        // An activity without a record gets no page, and nothing is reported.
        ActivityApi api = ActivityRecordManager.getInstance().findRecord(activity);
        if (api == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // A string resource id; onCreateView shows it in the tip view only when it is non-zero.
        bundle.putInt("title", ResourceUtil.getResourceId("string", "mumu_sdk_user_center_change_phone"));
        bundle.putInt("identify_type", IDENTIFY_BY_SMS);
        bundle.putString("next_fragment", ChangePhoneFragment2.class.getName());
        PayPageNavigator navigator = new PayPageNavigator();
        navigator.setArguments(bundle);
        api.pushFragment(navigator, true, "IdentifyUserFragment", activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getResourceId("layout", "mumu_sdk_identify_user"), container, false);
        // A page without arguments reads from an empty bundle: identify_type falls back to 1
        // (password), and title 0 keeps the tip text from the layout.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        identifyType = args.getInt("identify_type", IDENTIFY_BY_PASSWORD);
        NewTitleBarView titleBar = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_title_bar_view"));
        titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        int title = args.getInt("title", 0);
        TextView tipView = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_identify_tip"));
        if (title != 0) {
            tipView.setText(title);
        }
        inputView = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_identify_input"));
        inputView.setHint(ResourceUtil.getResourceId("string", identifyType == IDENTIFY_BY_SMS
                ? "mumu_sdk_identify_hint_sms" : "mumu_sdk_identify_hint_password"));
        View captchaButton = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_identify_captcha_bt"));
        // In password mode the captcha button is gone, so sendCaptcha can only start in SMS mode.
        captchaButton.setVisibility(identifyType == IDENTIFY_BY_SMS ? View.VISIBLE : View.GONE);
        captchaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCaptcha();
            }
        });
        confirmButton = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_input_button"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verify();
            }
        });
        return view;
    }

    private void sendCaptcha() {
        // The code goes to the mobile of the cached user for the current uid; with no cached user
        // or no mobile, no request is sent and nothing is shown.
        CachedUserInfo user = SdkManager.getInstance().findCachedUser(SdkManager.getInstance().getUid());
        if (user == null || TextUtils.isEmpty(user.getMobile())) {
            return;
        }
        MumuApi.getInstance().requestCaptcha(user.getMobile(), "identify", new ResponseCallback<BaseResponse>(mAc) {
            @Override
            public void onSuccess(BaseResponse result) {
            }

            @Override
            public void onError(int code, String msg) {
                ToastUtil.showToastDefault(msg);
            }
        });
    }

    private void verify() {
        String input = inputView.getText().toString();
        // mAc is the callback's context, so without it no request is made.
        if (TextUtils.isEmpty(input) || mAc == null) {
            return;
        }
        confirmButton.startLoading();
        boolean bySms = identifyType == IDENTIFY_BY_SMS;
        // Exactly one of the two values is non-null: SMS mode sends (null, input), password mode
        // sends (input, null).
        MumuApi.getInstance().verifyIdentity(bySms ? null : input, bySms ? input : null, new ResponseCallback<PayPswResult>(mAc) {
            @Override
            public void onSuccess(PayPswResult result) {
                confirmButton.stopLoading();
                // A non-zero code only stops the loading state; isAdded keeps a page that has been
                // removed from pushing the next one.
                if (result.getCode() == 0 && isAdded()) {
                    openNext(result.ticket);
                }
            }

            @Override
            public void onError(int code, String msg) {
                confirmButton.stopLoading();
                ToastUtil.showToastDefault(msg);
            }
        });
    }

    private void openNext(String ticket) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // When next_fragment is missing, Class.forName(null) throws, and the catch below logs it
        // and stays on this page.
        String next = args.getString("next_fragment");
        Fragment fragment;
        try {
            if (ChangePhoneFragment2.class.getName().equals(next)) {
                fragment = ChangePhoneFragment2.newInstance(ticket);
            } else {
                // The next page is built by reflection, so it needs a public no-argument
                // constructor; any failure here is logged and nothing is pushed.
                fragment = (Fragment) Class.forName(next).newInstance();
                Bundle bundle = new Bundle();
                bundle.putString("verify_token", ticket);
                // bind_type is copied as 0 when this page was opened without one.
                bundle.putInt("bind_type", args.getInt("bind_type"));
                fragment.setArguments(bundle);
            }
        } catch (Exception e) {
            SdkLog.logException(e);
            return;
        }
        entry(fragment, true);
    }
}
