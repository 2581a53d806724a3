/*
 * Holds the payment options from the response: the list of methods, each with an enabled flag,
 * display text and reason, plus the default method key, the coin balance and whether a recharge
 * activity is on.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Payment configuration response. Each field is filled from the JSON key named in its FieldKey.
 */
public class PaymentConfig extends BaseResponse {
    @FieldKey(value = "items")
    @Expose2
    public ArrayList<PaymentItem> items;
    @FieldKey(value = "default_method_key")
    @Expose2
    public String defaultChoice;
    @FieldKey(value = "coin_balance")
    @Expose2
    public int coinBalance;
    @FieldKey(value = "has_recharge_activity")
    @Expose2
    public boolean hasRechargeActivity;

    public static class PaymentItem {
        public static final String KEY_ALIPAY_APP = "payment_alipay_app";
        public static final String KEY_ALIPAY_QRCODE = "payment_alipay_qrcode";
        public static final String KEY_WEIXIN_QR_CODE = "payment_weixin_qrcode";
        public static final String KEY_WEIXIN_H5 = "payment_weixin_h5";
        public static final String KEY_SDK_COIN = "payment_sdk_coin";
        public static final String KEY_QQ_APP = "payment_qq_app";
        public static final String KEY_QQ_QR_CODE = "payment_qq_qrcoe";
        @FieldKey(value = "enabled")
        @Expose2
        public boolean enabled;
        @FieldKey(value = "name")
        @Expose2
        public String name;
        @FieldKey(value = "key")
        @Expose2
        public String key;
        @FieldKey(value = "reason")
        @Expose2
        public String reason;
        /**
         * Lists five of the seven key constants; KEY_QQ_APP and KEY_QQ_QR_CODE are not among them.
         */
        public static final List<String> SUPPORTED_PAY_METHOD = Arrays.asList(KEY_ALIPAY_APP, KEY_ALIPAY_QRCODE, KEY_WEIXIN_QR_CODE, KEY_WEIXIN_H5, KEY_SDK_COIN);
        @FieldKey(value = "label")
        @Expose2
        public String label;
    }
}
