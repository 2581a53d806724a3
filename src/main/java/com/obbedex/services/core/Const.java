/*
 * Holds shared constants for the payment and launch flows: display strings for pay methods, the
 * local PayChannel enum with its display lookups, two converters between that enum and the
 * external hex.PayChannel, and int and string keys grouped in nested classes. The converters are
 * inverses of each other over the five real channels. Anything else, including null, makes either
 * converter throw, so callers must pass only known channels.
 */
package com.obbedex.services.core;

public class Const {

    public final static String PAY_METHOD_ALIPAY = "支付宝";
    public final static String PAY_METHOD_ALIPAY_QRCODE = "支付宝扫码";
    public final static String PAY_METHOD_WECHAT = "微信";
    public final static String PAY_METHOD_WECHAT_QRCODE = "微信扫码";
    public final static String PAY_METHOD_UNKNOWN = "支付";

    /**
     * Local payment channels. Each value except UNKNOWN maps one-to-one to a hex.PayChannel
     * through toLocalChannel and toSDKChannel.
     */
    public enum PayChannel {
        UNKNOWN,
        ALIPAY,
        ALIPAY_QR_CODE,
        WEIXIN_QR_CODE,
        WEIXIN_H5,
        SDK_COIN;

        /**
         * Groups both Alipay variants under PAY_METHOD_ALIPAY and both WeChat variants under
         * PAY_METHOD_WECHAT. SDK_COIN is not listed, so it falls to default and gets
         * PAY_METHOD_UNKNOWN just as UNKNOWN does.
         */
        public String getName() {
            switch (this) {
                case ALIPAY_QR_CODE:
                case ALIPAY:
                    return PAY_METHOD_ALIPAY;
                case WEIXIN_H5:
                case WEIXIN_QR_CODE:
                    return PAY_METHOD_WECHAT;
                default:
                    return PAY_METHOD_UNKNOWN;
            }
        }

        /**
         * Unlike getName, keeps the QR-code variants apart: ALIPAY_QR_CODE gives
         * PAY_METHOD_ALIPAY_QRCODE while ALIPAY gives PAY_METHOD_ALIPAY. SDK_COIN again lands on
         * the default.
         */
        public String getTitle() {
            switch (this) {
                case ALIPAY_QR_CODE:
                    return PAY_METHOD_ALIPAY_QRCODE;
                case ALIPAY:
                    return PAY_METHOD_ALIPAY;
                case WEIXIN_QR_CODE:
                    return PAY_METHOD_WECHAT_QRCODE;
                case WEIXIN_H5:
                    return PAY_METHOD_WECHAT;
                default:
                    return PAY_METHOD_UNKNOWN;
            }
        }
    }

    /**
     * Compares by identity against each known SDK constant in turn; for example, WEIXINQRPAY fails
     * the first two checks and returns WEIXIN_QR_CODE at the third.
     */
    public static PayChannel toLocalChannel(com.obbedex.services.external.hex.PayChannel sdkChannel) {
        if (sdkChannel == com.obbedex.services.external.hex.PayChannel.ALIAPPPAY) {
            return PayChannel.ALIPAY;
        } else if (sdkChannel == com.obbedex.services.external.hex.PayChannel.ALISUPERQRPAY) {
            return PayChannel.ALIPAY_QR_CODE;
        } else if (sdkChannel == com.obbedex.services.external.hex.PayChannel.WEIXINQRPAY) {
            return PayChannel.WEIXIN_QR_CODE;
        } else if (sdkChannel == com.obbedex.services.external.hex.PayChannel.WEIXINH5PAY) {
            return PayChannel.WEIXIN_H5;
        } else if (sdkChannel == com.obbedex.services.external.hex.PayChannel.SDKCOINPAY) {
            return PayChannel.SDK_COIN;
        }

        // Reached for null or any SDK channel not listed above; the unchecked exception propagates
        // to the caller.
        throw new RuntimeException("not valid pay channel");
    }

    /**
     * Mirror of toLocalChannel, so converting a channel one way and back gives the same value for
     * the five mapped channels.
     */
    public static com.obbedex.services.external.hex.PayChannel toSDKChannel(PayChannel localChannel) {
        if (localChannel == PayChannel.ALIPAY) {
            return com.obbedex.services.external.hex.PayChannel.ALIAPPPAY;
        } else if (localChannel == PayChannel.ALIPAY_QR_CODE) {
            return com.obbedex.services.external.hex.PayChannel.ALISUPERQRPAY;
        } else if (localChannel == PayChannel.WEIXIN_QR_CODE) {
            return com.obbedex.services.external.hex.PayChannel.WEIXINQRPAY;
        } else if (localChannel == PayChannel.WEIXIN_H5) {
            return com.obbedex.services.external.hex.PayChannel.WEIXINH5PAY;
        } else if (localChannel == PayChannel.SDK_COIN) {
            return com.obbedex.services.external.hex.PayChannel.SDKCOINPAY;
        }

        // Reached for UNKNOWN or null, so UNKNOWN can never be sent to the SDK.
        throw new RuntimeException("not valid pay channel");
    }

    public interface QrCodeCallBack {
        void onSuccess(String qrcodeUrl);

        void onFailed();
    }

    /**
     * Plain int codes rather than an enum; INVALID is -1 so it cannot collide with the positive
     * action codes.
     */
    public static class LaunchType {
        public static final int INVALID = -1;
        public static final int LOGIN = 1;
        public static final int PAY = 2;
        public static final int USER_CENTER = 3;
        public static final int QUIT = 4;
        public static final int SETTING = 5;
        public static final int MESSAGE = 6;
        public static final int PRIVACY = 7;
    }

    /**
     * Int pay modes numbered from 0.
     */
    public static class PayType {
        public static final int OLD_CONSUME = 0;
        public static final int NEW_CONSUME = 1;
        public static final int CHARGE_SDK_COIN = 2;
    }

    /**
     * Key strings for pay arguments; every value is distinct, so entries stored under different
     * names never overwrite each other.
     */
    public static class PayArgs {
        public final static String PAY_COIN = "pay_coin";
        public final static String FREE_COIN = "free_coin";
        public final static String COIN_BALANCE = "coin_balance";
        public final static String PRICE = "price";
        public final static String SERVER_ID = "server_id";
        public final static String PRODUCT_NAME = "product_name";
        public final static String ROLE_ID = "role_id";
        public final static String CALLBACK_URL = "callback_url";
        public final static String APP_ORDER_ID = "app_order_id";
        public final static String CUSTOM_DATA = "custom_data";
        public final static String CUSTOM_OTHER_DATA = "custom_other_data";
        public final static String PAY_TYPE = "pay_type";
        public final static String PRODUCT_ID = "product_id";

        public final static String CUSTOM_RECHARGE_AMOUNT = "custom_recharge_amount";
        public final static String PAY_RESULT_CONTENT = "pay_result_content";
        public final static String PAY_RESULT_TITLE = "pay_result_title";
        public static final String PAY_GOODS_TYPE = "goods_type";
    }

    public static class UserInfoFromPage {
        public static final int FROM_USER_CENTER_PAGE = 0;
        public static final int FROM_OTHER_PAGE = 1;
    }

    /**
     * PARAM_CLASSNAME is the key GeneralLifecycleFragment uses to store and read the provider
     * class name in its arguments.
     */
    public static final class Param {
        public static final String PARAM_ID = "id";
        public static final String PARAM_CLASSNAME = "classname";
        public static final String PARAM_CANCELABLE = "cancelable";
        public static final String PARAM_TYPE = "type";
        public static final String PARAM_URL = "url";
        public static final String PARAM_DATA = "data";
    }
}
