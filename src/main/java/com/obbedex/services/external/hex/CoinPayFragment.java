/*
 * Shows the price and coin balance of the current order. On the pay button it sends the order id,
 * amount, pay type and typed pay password to the server. Each reply is handled only while the page
 * is still added: code 0 marks the payment successful and opens the result page, and any other
 * code or an error shows its message in the tip line. Price and balance come from the inherited
 * pay data; without it the page keeps the layout's text and the button does nothing.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.util.ResponseCallback;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.NewTitleBarView;

/**
 * 盟盟币支付: pays the order with the user's SDK coin after the pay password. The server takes the
 * coin; a wrong password or a balance below the price (1201) is shown on the page, which stays.
 * Back returns to the goods page.
 */
public class CoinPayFragment extends BaseFragment implements FragmentBackHandler {
    /**
     * Argument keys written by newInstance.
     */
    private static final String EXTRA_LOGIN_INFO = "extra_login_info";
    private static final String PAY_TYPE = "PAY_TYPE";

    /**
     * Pay type from the arguments, 1 when missing, passed unchanged to payWithCoin.
     */
    private int payType;
    private TextView tipView;
    private EditText passwordView;
    private MuMuLoadingButton payButton;

    public static CoinPayFragment newInstance(LoginInfo loginInfo, int payType) {
        CoinPayFragment fragment = new CoinPayFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_LOGIN_INFO, loginInfo);
        bundle.putInt(PAY_TYPE, payType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getResourceId("layout", "mumu_sdk_fragment_coin_pay"), container, false);
        payType = getArguments() != null ? getArguments().getInt(PAY_TYPE, 1) : 1;
        NewTitleBarView titleBar = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_title_bar_view"));
        // The title bar's back goes through onBackPressed, so both back paths act the same.
        titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tipView = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_coin_pay_tip"));
        passwordView = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_coin_pay_password"));
        payButton = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_input_button"));
        PayData payData = getPayData();
        PayData.PayParam payParam = getPayParam();
        if (payData != null && payParam != null) {
            ((TextView) view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_coin_pay_price"))).setText(
                    getString(ResourceUtil.getResourceId("string", "mumu_sdk_pay_price_formal"), PayOrderHelper.formatAmount(payParam.amount)));
            ((TextView) view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_coin_pay_balance"))).setText(
                    String.format(getString(ResourceUtil.getResourceId("string", "mumu_sdk_pay_coin_balance_format")), payData.getBalance()));
        }
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        return view;
    }

    private void pay() {
        PayData.PayParam payParam = getPayParam();
        // With no order parameters or no activity, the tap is ignored and the button does not
        // load.
        if (payParam == null || mAc == null) {
            return;
        }
        payButton.startLoading();
        // The old tip is cleared first, so a past error is not shown while the new request runs.
        tipView.setText("");
        MumuApi.getInstance().payWithCoin(payParam.orderId, payParam.amount, payType, passwordView.getText().toString(),
                new ResponseCallback<BaseResponse>(mAc) {
                    @Override
                    public void onSuccess(BaseResponse result) {
                        // The reply can come after the page is removed; then nothing is touched,
                        // and even a paid order opens no result page from here.
                        if (!isAdded()) {
                            return;
                        }
                        payButton.stopLoading();
                        // 2101 / 2102 (no or wrong pay password) also arrive here.
                        if (result.getCode() != 0) {
                            // The message goes to the tip, the button is active again, and the
                            // page stays for a new password.
                            tipView.setText(result.getMsg());
                            return;
                        }
                        // Without the activity API the button just stops loading and the page
                        // stays, with no status set.
                        ActivityApi activityApi = getBaseActivityApi();
                        if (activityApi != null) {
                            // The status is set before the result page is shown, tagged with the
                            // SDK_COIN channel and this order id.
                            activityApi.setPayStatus(PayResultStatus.SUCCESS);
                            activityApi.showFragment(PayResultFragment.newInstance(Const.PayChannel.SDK_COIN, PayResult.SUCCESS,
                                    payParam.orderId), mAc);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        if (!isAdded()) {
                            return;
                        }
                        payButton.stopLoading();
                        // Request failures show their message in the tip line, the same way as a
                        // non-zero code.
                        tipView.setText(msg);
                    }
                });
    }

    @Override
    public boolean onBackPressed() {
        // Always handled here and reported as handled.
        back();
        return true;
    }
}
