/*
 * Turns a pending order into the JSON body of a cloud-phone payment request and exchanges payment
 * messages through CloudPhoneManager. buildPayJson merges the order's PayParam, the active login,
 * device and app identity, and the PayParams from PayOrderHelper. sendPay posts such a body to
 * URI_PAY without waiting for a reply. queryOrder asks for an order's state with a callback.
 * parseResultCode and parseResultMsg reduce a reply CloudPhoneMsg to a code from 0 to 3 and a
 * never-null text. Every member is static and no state is kept between calls.
 */
package com.obbedex.services.cloudphone.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.obbedex.services.cloudphone.CloudPhoneManager;
import com.obbedex.services.cloudphone.protocol.CloudPhoneMethod;
import com.obbedex.services.cloudphone.protocol.CloudPhoneMsg;
import com.obbedex.services.cloudphone.protocol.CloudPhoneRespCallback;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.hex.DeviceUtil;
import com.obbedex.services.external.hex.PayChannel;
import com.obbedex.services.external.hex.PayData;
import com.obbedex.services.external.hex.PayOrderHelper;
import com.obbedex.services.external.hex.PayParams;
import com.obbedex.services.external.hex.SdkLog;
import com.obbedex.services.external.hex.SdkManager;
import com.obbedex.services.util.ChannelUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发送到云手机的支付消息管理器：把 PayData 渲染成云手机端所需的 JSON。
 */
public final class CloudPhonePayManager {

    private static final String TAG = "CloudPhonePayManager";

    /**
     * Route paths placed in the uri field of an outgoing message; the pay and query sends pair
     * them with the pay and query actions.
     */
    public static final String URI_PAY = "/cloud_phone/pay";
    public static final String URI_PAY_QUERY = "/cloud_phone/pay/query";
    public static final String URI_PAY_RESULT = "/cloud_phone/pay/result";

    private static final String ACTION_PAY = "pay";
    private static final String ACTION_QUERY = "query";

    private static final String CURRENCY_CNY = "CNY";

    /**
     * Wire values for pay_method and pay_mode, picked either by the gift card branch of
     * buildPayJson or by payMethodOf and payModeOf.
     */
    private static final String PAY_METHOD_ALIPAY = "alipay";
    private static final String PAY_METHOD_WEIXIN = "weixinpay";
    private static final String PAY_METHOD_GIFT_CARD = "gift_card";
    private static final String PAY_MODE_DEVICE = "device";
    private static final String PAY_MODE_QRCODE = "qrcode";
    private static final String PAY_MODE_H5 = "h5";
    private static final String PAY_MODE_APP = "app";
    private static final String PAY_MODE_SUPERQR_NEW = "superqr_new";
    private static final String PLATFORM_AD = "ad";

    /**
     * Reply keys inside the message's data object; parseResultCode reads pay_code first and falls
     * back to the pay_status strings below.
     */
    private static final String KEY_PAY_STATUS = "pay_status";
    private static final String KEY_PAY_CODE = "pay_code";
    private static final String STATUS_SUCCESS = "success";
    private static final String STATUS_FAIL = "fail";
    private static final String STATUS_CANCEL = "cancel";
    private static final String STATUS_PAYING = "paying";

    private CloudPhonePayManager() {
    }

    /**
     * 把 PayData 渲染成云手机支付 JSON。
     */
    public static JSONObject buildPayJson(Activity activity, PayData payData, PayChannel channel, int payType) {
        // A null payData or PayParam yields an empty object, so callers always get a non-null
        // result.
        JSONObject data = new JSONObject();
        if (payData == null) {
            return data;
        }

        PayData.PayParam payParam = payData.getPayParam();
        if (payParam == null) {
            return data;
        }

        // With no active login the token and uid are sent as empty strings rather than left out.
        LoginInfo loginInfo = SdkManager.getInstance().getActiveLogin();
        PayParams params = PayOrderHelper.createPayOrder(payType, channel, payData);
        // Any failure while filling stops at that key and is logged, and the partly filled object
        // is still returned, so later keys can be missing.
        try {
            // safe turns null into an empty string because a null value passed to put removes the
            // key instead of storing it.
            data.put("app_id", safe(SdkManager.getAppId()));
            data.put("app_key", safe(SdkManager.getAppKey()));
            data.put("payment_login_token", loginInfo != null ? safe(loginInfo.matrixToken) : "");
            data.put("payment_uid", loginInfo != null ? safe(loginInfo.getGameUid()) : "");
            data.put("deviceid", safe(SdkManager.getInstance().getSessionKey()));
            data.put("device_name", safe(DeviceUtil.getDeviceName()));
            data.put("platform", PLATFORM_AD);
            data.put("app_channel", safe(ChannelUtil.getChannel(activity)));
            data.put("sdk_version", SdkManager.getVersion());

            data.put("app_orderid", safe(payParam.orderId));
            data.put("order_price", safe(payParam.price));
            data.put("order_currency", CURRENCY_CNY);

            // extra_list 非空且 hasExtra 时走 gift_card + device 渠道。
            JSONArray extraList = params.getExtraList();
            boolean hasExtra = params.hasExtra();
            // gift_cards is sent whenever the list exists, even when hasExtra is false; the method
            // then comes from the channel. For example, a list with hasExtra false and WEIXINQRPAY
            // gives gift_cards plus weixinpay and qrcode.
            if (extraList != null) {
                data.put("gift_cards", extraList);
            }
            final String payMethod;
            final String payMode;
            if (extraList != null && hasExtra) {
                payMethod = PAY_METHOD_GIFT_CARD;
                payMode = PAY_MODE_DEVICE;
            } else {
                payMethod = payMethodOf(channel);
                payMode = payModeOf(channel);
            }
            data.put("pay_method", payMethod);
            data.put("pay_mode", payMode);

            data.put("productid", safe(payParam.productId));
            data.put("product_name", safe(payParam.productName));
            data.put("product_count", params.getProductCount());
            data.put("serverid", safe(params.getServerId()));
            data.put("roleid", safe(params.getRoleId()));
            data.put("reserved", safe(params.getReserved()));
            String extra = params.getExtra();
            // extra is left out both when it is empty and when it is the literal empty object
            // "{}".
            if (!TextUtils.isEmpty(extra) && !"{}".equals(extra)) {
                data.put("extra", extra);
            }
            data.put("notify_url", safe(params.getNotifyUrl()));

            JSONArray productList = params.getProductList();
            if (productList != null) {
                data.put("coupons", productList);
            }
            long timestamp = params.getTimestamp();
            // expired_time is sent only for a positive timestamp; zero or a negative value omits
            // it.
            if (timestamp > 0) {
                data.put("expired_time", timestamp);
            }

            data.put("product_type", safe(params.getOrderId()));
        } catch (Throwable e) {
            SdkLog.logException(e);
        }

        return data;
    }

    /**
     * Returns true when the send call returns without throwing; no reply is awaited, so true says
     * nothing about the payment's outcome. The whole body is logged at debug level first.
     */
    public static boolean sendPay(JSONObject data) {
        SdkLog.logDebugAll(TAG, "sendPay " + URI_PAY + " data=" + (data == null ? "null" : data.toString()));
        try {
            CloudPhoneManager.getInstance().sendMessageWithoutCallback(URI_PAY, CloudPhoneMethod.POST, ACTION_PAY, data);
            return true;
        } catch (Throwable e) {
            SdkLog.logException(e);
            return false;
        }
    }

    /**
     * The request body carries only app_orderid, which is empty when orderId is null. The string
     * returned by sendMessageWithCallback is passed back unchanged, and respCallback is handed
     * over as is.
     */
    public static String queryOrder(String orderId, CloudPhoneRespCallback respCallback) {
        JSONObject msgData = new JSONObject();
        try {
            msgData.put("app_orderid", safe(orderId));
        } catch (Throwable e) {
            SdkLog.logException(e);
        }
        return CloudPhoneManager.getInstance().sendMessageWithCallback(
                URI_PAY_QUERY, CloudPhoneMethod.POST, ACTION_QUERY, msgData, respCallback);
    }

    /**
     * 结果码：0 失败，1 成功，2 未知，3 取消。
     */
    public static int parseResultCode(CloudPhoneMsg msg) {
        // A missing message or data object counts as unknown (2).
        if (msg == null || msg.data == null) {
            return 2;
        }

        // A pay_code from 0 to 3 wins; other numbers such as 5 fall through to pay_status. optInt
        // coerces "1" to 1, and a non-numeric value yields the fallback 2, which is returned at
        // once without reading pay_status.
        if (msg.data.has(KEY_PAY_CODE)) {
            int code = msg.data.optInt(KEY_PAY_CODE, 2);
            switch (code) {
                case 0:
                case 1:
                case 2:
                case 3:
                    return code;
                default:
                    break;
            }
        }

        // Statuses are compared ignoring case, so "SUCCESS" gives 1; "paying", any other word and
        // an absent status give 2.
        String payStatus = msg.data.optString(KEY_PAY_STATUS, null);
        if (TextUtils.isEmpty(payStatus)) {
            return 2;
        }

        if (STATUS_SUCCESS.equalsIgnoreCase(payStatus)) {
            return 1;
        }
        if (STATUS_FAIL.equalsIgnoreCase(payStatus)) {
            return 0;
        }
        if (STATUS_CANCEL.equalsIgnoreCase(payStatus)) {
            return 3;
        }
        if (STATUS_PAYING.equalsIgnoreCase(payStatus)) {
            return 2;
        }

        return 2;
    }

    /**
     * Returns the message text or an empty string, never null.
     */
    public static String parseResultMsg(CloudPhoneMsg msg) {
        if (msg == null) {
            return "";
        }

        String message = msg.message;
        return message == null ? "" : message;
    }

    /**
     * Only the two Alipay channels map to alipay; every other channel, null included, is sent as
     * weixinpay.
     */
    private static String payMethodOf(PayChannel channel) {
        if (channel == PayChannel.ALIAPPPAY || channel == PayChannel.ALISUPERQRPAY) {
            return PAY_METHOD_ALIPAY;
        }
        return PAY_METHOD_WEIXIN;
    }

    /**
     * Null and unlisted channels give an empty mode. For example, ALIAPPPAY pairs alipay with app,
     * and ALISUPERQRPAY pairs alipay with superqr_new.
     */
    private static String payModeOf(PayChannel channel) {
        if (channel == null) {
            return "";
        }
        switch (channel) {
            case WEIXINQRPAY:
                return PAY_MODE_QRCODE;
            case WEIXINH5PAY:
                return PAY_MODE_H5;
            case ALIAPPPAY:
                return PAY_MODE_APP;
            case ALISUPERQRPAY:
                return PAY_MODE_SUPERQR_NEW;
            default:
                return "";
        }
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }
}
