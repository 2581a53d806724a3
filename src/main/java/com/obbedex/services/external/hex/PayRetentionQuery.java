package com.obbedex.services.external.hex;

import com.obbedex.services.util.ResponseCallback;

/**
 * Asks the server whether a user leaving the payment gets a retention offer (RetentionInfo,
 * retention_type 0 for none).
 */
public class PayRetentionQuery {

    public static void query(PayData payData, int payType, ResponseCallback<RetentionInfo> callback) {
        PayData.PayParam payParam = payData == null ? null : payData.getPayParam();
        if (payParam == null) {
            callback.onError(-1, "no order");
            return;
        }
        MumuApi.getInstance().requestPayRetention(payParam.orderId, payParam.amount, payType, callback);
    }
}
