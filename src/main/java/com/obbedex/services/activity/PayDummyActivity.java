/*
 * Single-order pay screen. start packs the order into the intent and opens the screen for a
 * result. onCreate reads the order, sets the active login on GameAuthManager and starts the
 * channel payment, and the channel's callback then ends the screen through finishWithResult.
 * onResume asks GameAuthManager to check pending results each time the screen comes back. The
 * caller reads success or failure from the code extra.
 */
package com.obbedex.services.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.hex.GameAuthManager;
import com.obbedex.services.external.hex.GiftCardUsageResult;
import com.obbedex.services.external.hex.PayCallback;
import com.obbedex.services.external.hex.PayChannel;
import com.obbedex.services.external.hex.PayOrderHelper;
import com.obbedex.services.external.hex.PayParams;
import com.obbedex.services.external.hex.SdkLog;
import com.obbedex.services.external.hex.SdkManager;

import java.io.Serializable;

/**
 * The in-app pay activity (Alipay app, WeChat H5): pays the order with its channel and returns
 * RESULT_OK with the channel's result code, message and channel under the keys the caller chose
 * (pay_result_code, pay_result_msg, pay_result_channel).
 */
public class PayDummyActivity extends Activity {
    /**
     * Intent key under which the whole PayDummyParams travels as a Serializable.
     */
    private static final String EXTRA_PARAMS = "pay_dummy_params";

    private PayDummyParams params;
    private boolean finished = false;

    public static void start(Fragment fragment, int requestCode, PayDummyParams params) {
        Intent intent = new Intent(fragment.getActivity(), PayDummyActivity.class);
        intent.putExtra(EXTRA_PARAMS, params);
        // Started from a Fragment, so the result arrives in that fragment's onActivityResult with
        // requestCode.
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = (PayDummyParams) getIntent().getSerializableExtra(EXTRA_PARAMS);
        // With no params or no channel there is nothing to pay, so the screen ends at once with
        // code 0 and a missing-parameters message.
        if (params == null || params.payChannel == null) {
            finishWithResult(0, "支付参数缺失");
            return;
        }
        GameAuthManager manager = GameAuthManager.getInstance();
        LoginInfo login = SdkManager.getInstance().getActiveLogin();
        // With no active login, the account stays as GameAuthManager already had it.
        if (login != null) {
            manager.setAccount(this, login.getGameUid(), login.matrixToken);
        }
        PayParams payParams = PayOrderHelper.toPayOrder(params);
        SdkLog.logDebugAll("PayDummyActivity pay " + params.payChannel + " order " + params.orderId);
        // price is in minor units and is divided by 100, so 648 is sent as 6.48; a null currency
        // is sent as CNY.
        manager.pay(this, params.payChannel, params.orderId, params.price / 100.0,
                params.currency == null ? "CNY" : params.currency, params.itemId, params.productName, payParams,
                new PayCallback() {
                    @Override
                    public void onPayResult(int code, String desc, String productId) {
                        // Whatever the channel reports becomes the returned code and message.
                        finishWithResult(code, desc);
                    }
                }, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the WeChat app: the channel queries the pending H5 order.
        GameAuthManager.getInstance().checkAllPayResults();
    }

    private void finishWithResult(int code, String msg) {
        // Only the first outcome is returned; a later call, from the channel or from the
        // missing-parameters path, returns at once.
        if (finished) {
            return;
        }
        finished = true;
        Intent data = new Intent();
        // params is null only when the intent lacked it; RESULT_OK then comes back with no extras.
        if (params != null) {
            data.putExtra(key(params.resultCodeKey, "pay_result_code"), code);
            data.putExtra(key(params.resultMsgKey, "pay_result_msg"), msg);
            data.putExtra(key(params.resultChannelKey, "pay_result_channel"), params.payChannel);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * A null custom key falls back to the default name, so a null resultCodeKey stores the code
     * under pay_result_code.
     */
    private static String key(String key, String fallback) {
        return key == null ? fallback : key;
    }

    /**
     * The order the activity pays: channel, ids, price in minor units, the coupon or gift cards it
     * carries, and the keys its result is returned under.
     */
    public static class PayDummyParams implements Serializable {
        /**
         * Required: onCreate ends with the missing-parameters result when this is null.
         */
        public PayChannel payChannel;
        public String gameId;
        public String roleId;
        public String serverId;
        public String payload;
        public String orderId;
        /** Price in minor units. */
        public int price;
        public String extra;
        public String itemName;
        public String itemId;
        public String productName;
        public String productDesc;
        public String currency;
        /**
         * Optional names for the result extras; a null name uses the default one.
         */
        public String resultCodeKey;
        public String resultMsgKey;
        public String resultChannelKey;
        public String couponId;
        public int deductPrice;
        public int payType;
        public int payMode;
        public int dialogType;
        /**
         * Like PayChannel, this type must be serializable for the intent extra to carry the
         * params.
         */
        public GiftCardUsageResult giftCardUsage;
    }
}
