/*
 * Shows the outcome of a payment and decides what happens when the user leaves the page.
 * newInstance stores the pay channel and result in the arguments, and onCreateView reads them back
 * to fill the icon and message. The title-bar back button and the return button both go through
 * navigateNext. That method may push a mobile-binding page after a successful payment, then
 * reports the result to the hosting activity API, while the system back key goes to handleBack
 * instead.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.view.NewTitleBarView;

/**
 * 支付结果页面
 */
public class PayResultFragment extends BaseFragment implements FragmentBackHandler {

    /**
     * Read from the arguments in onCreateView, so it is only set once the view has been created.
     * navigateNext and onBackPressed both depend on it.
     */
    private PayResult payResult;
    private Const.PayChannel payChannel;

    @SuppressWarnings("unused")
    public static PayResultFragment newInstance(Const.PayChannel payChannel, PayResult result,
                                                String orderId) {
        PayResultFragment fragment = new PayResultFragment();
        Bundle args = new Bundle();
        args.putSerializable("pay_channel", payChannel);
        args.putSerializable("pay_result", result);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        payChannel = (Const.PayChannel) getArguments().getSerializable("pay_channel");
        payResult = (PayResult) getArguments().getSerializable("pay_result");
        View view = inflater.inflate(ResourceUtil.getResourceId("layout",
                "mumu_sdk_fragment_pay_result"), container, false);
        NewTitleBarView titleBarView = view.findViewById(ResourceUtil.getResourceId("id",
                "mumu_sdk_title_bar_view"));
        titleBarView.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payResult != PayResult.SUCCESS && payResult != PayResult.FAILED) { // 默认取消的返回键也不响应
                    return;
                }
                navigateNext();
            }
        });

        ImageView iconView = view.findViewById(ResourceUtil.getResourceId("id",
                "mumu_sdk_pay_result_icon"));
        TextView msgView = view.findViewById(ResourceUtil.getResourceId("id",
                "mumu_sdk_pay_result_msg"));

        // Only SUCCESS and FAILED set an icon and text; any other result keeps whatever the layout
        // defines.
        switch (payResult) {
            case SUCCESS:
                iconView.setImageResource(ResourceUtil.getResourceId("drawable",
                        "mumu_sdk_icon_pay_result_success"));
                msgView.setText(ResourceUtil.getResourceId("string",
                        "mumu_sdk_pay_success"));
                break;
            case FAILED:
                iconView.setImageResource(ResourceUtil.getResourceId("drawable",
                        "mumu_sdk_icon_pay_result_failed"));
                msgView.setText(ResourceUtil.getResourceId("string",
                        "mumu_sdk_pay_failure"));
                break;
        }

        View returnView = view.findViewById(ResourceUtil.getResourceId("id",
                "mumu_sdk_pay_return_game"));
        returnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateNext();
            }
        });

        // On success, a non-empty message from the pay parameters replaces the success text set in
        // the switch above. This step must therefore run after the switch.
        if (payResult == PayResult.SUCCESS) {
            PayData.PayParam payParam = getPayParam();
            if (payParam != null && !TextUtils.isEmpty(payParam.message)) {
                msgView.setText(payParam.message);
            }
        }

        return view;
    }

    private void navigateNext() {
        // Set to true when a binding page is pushed. showResult then receives false as its second
        // argument; otherwise it receives true.
        boolean navigate = false;
        ActivityApi activityAPI = getBaseActivityApi();
        if (payResult == PayResult.SUCCESS) {
            SdkManager sdkManager = SdkManager.getInstance();
            CachedUserInfo userInfo = sdkManager.findCachedUser(sdkManager.getUid());
            // The binding detour needs all three conditions: a cached entry for the current uid,
            // the bind-after-pay flag, and no mobile bound yet.
            if (userInfo != null && userInfo.isBindMobileAfterPay() &&
                    !userInfo.isBindMobile()) {
                Bundle bundle = new Bundle();
                bundle.putInt("title", ResourceUtil.getResourceId("string", "mumu_sdk_user_center_bind_mobile_for_account_safety"));
                bundle.putInt("identify_type", PayPageNavigator.IDENTIFY_BY_PASSWORD);
                bundle.putString("next_fragment", BindMobileFragment.class.getName());
                bundle.putInt("bind_type", 3); // 绑定手机-支付绑定手机
                // The navigator is told to identify the user by password first and to show
                // BindMobileFragment next, with the arguments above.
                PayPageNavigator navigator = new PayPageNavigator();
                navigator.setArguments(bundle);
                if (activityAPI != null) {
                    activityAPI.pushFragment(navigator, true, "IdentifyUserFragment", mAc);
                }
                navigate = true;
            }
        }

        if (activityAPI != null) {
            activityAPI.showResult(payResult, !navigate, mAc);
        }
    }

    @Override
    public boolean onBackPressed() {
        ActivityApi activityAPI = getBaseActivityApi();
        if (activityAPI != null) {
            activityAPI.handleBack(payResult, mAc);
        }
        // Always reports the back press as handled, even when no activity API is available.
        return true;
    }
}
