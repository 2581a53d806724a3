/*
 * Stand-in: the Alipay SDK's PayTask (com.alipay.sdk.app), the blocking app-pay call. No Alipay
 * app or account is here: it answers that the user cancelled (6001) unless a test's own call
 * sets another status with answerWith. An empty order string answers 4000 (order error).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile String nextStatus = "6001";
    private static volatile String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    /** A test's own call: the status the next payments answer (9000 paid, 8000 paying, ...). */
    public static void answerWith(String resultStatus) {
        nextStatus = resultStatus == null ? "6001" : resultStatus;
    }

    /** The order string the last payment was asked for. */
    public static String lastOrderInfo() {
        return lastOrderInfo;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        lastOrderInfo = orderInfo;
        Map<String, String> result = new HashMap<>();
        String status = (orderInfo == null || orderInfo.isEmpty()) ? "4000" : nextStatus;
        result.put("resultStatus", status);
        result.put("memo", "6001".equals(status) ? "用户中途取消" : "");
        result.put("result", "9000".equals(status) ? "{\"order\":\"" + orderInfo + "\"}" : "");
        return result;
    }
}
