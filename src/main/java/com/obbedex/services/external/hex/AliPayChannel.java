/*
 * Runs Alipay payments on two channels: ALIAPPPAY through the MPay bridge or the Alipay SDK's
 * PayTask, and ALISUPERQRPAY as a QR code. payWithOrder first creates an order through
 * createMatrixOrder, then dispatches on the channel. A QR payment either renders a bitmap and
 * shows a dialog, or, when a StatusQueryable is given, reports the order string with code 4 and
 * hands off to scheduleStatusCheck. Every outcome is reported through notifyPayResult.
 * startQrPayByCall stores its order in payOrder, which pay() later reuses.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.obbedex.services.core.MPayBridgeImpl;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Alipay payment channel: app payment and QR-code payment.
 */
public class AliPayChannel extends BasePayManager {
    /**
     * Set only by startQrPayByCall; until then pay() returns without doing anything.
     */
    private PayOrder payOrder;
    /**
     * Makes init run once; later calls return without invoking initCallback.
     */
    private boolean initDone = false;

    @Override
    public void init(Context context, InitCallback initCallback) {
        if (initDone) {
            return;
        }
        UniMatrixLogger.debug("alipay init callback, code:1");
        notifyInitResult(context, 1, "", null, initCallback);
        initDone = true;
    }

    @Override
    public void pay(Context context, final PayChannel payMethod, final PayCallback payCallback, final StatusQueryable statusQuery) {
        // pay() only re-runs a stored QR order: with any channel other than ALISUPERQRPAY, or with
        // no stored order, it returns with no callback.
        if (payMethod == null || payOrder == null || payMethod != PayChannel.ALISUPERQRPAY) {
            return;
        }
        if (statusQuery == null) {
            UniMatrixLogger.debug("aliQrPay...");
            startQrPay(context, payOrder, payCallback);
            return;
        }
        UniMatrixLogger.debug("aliQrPayByCall...");
        startQrPayByCall(context, payOrder, payCallback, statusQuery);
    }

    @Override
    public void payWithOrder(final Context context, final PayChannel payMethod,
                                  String orderId, double amount, String productName, String productDesc, String extra,
                                  PayParams payParams, final PayCallback payCallback, final StatusQueryable statusQuery) {
        createMatrixOrder(context, payMethod, orderId, amount, productName, productDesc, extra, payParams, payCallback, new OrderCallback() {
            @Override
            public void onOrderCreated(PayOrder order) {
                // Dispatch happens only after createMatrixOrder reports an order; channels other
                // than the two Alipay ones are ignored with no callback.
                switch (payMethod) {
                    case ALIAPPPAY:
                        startAliPayApp(context, order, payCallback);
                        return;
                    case ALISUPERQRPAY:
                        if (statusQuery == null) {
                            UniMatrixLogger.debug("aliQrPay...");
                            startQrPay(context, order, payCallback);
                            return;
                        } else {
                            UniMatrixLogger.debug("aliQrPayByCall...");
                            startQrPayByCall(context, order, payCallback, statusQuery);
                            return;
                        }
                    default:
                        return;
                }
            }
        });
    }

    private void startAliPayApp(final Context context, final PayOrder order, final PayCallback payCallback) {
        // Try the MPay bridge first
        if (MPayBridgeImpl.isSupport()) {
            // A true return from execute means the bridge took the payment, and its result then
            // arrives through AliPayResultListener. A false return or any Throwable falls through
            // to the SDK path below.
            try {
                JSONObject bridgeCmd = new JSONObject();
                bridgeCmd.put("m", "payAli");
                bridgeCmd.put("order", order.orderInfo);
                boolean result = MPayBridgeImpl.execute(bridgeCmd.toString(), new AliPayResultListener(this, context, payCallback));
                if (result) {
                    return;
                }
            } catch (Throwable e) {
                SdkLog.logException(e);
            }
        }

        // Fallback: direct Alipay SDK call
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The context must be an Activity; any other Context fails this cast on the worker
                // thread.
                PayTask alipay = new PayTask((Activity) context);
                UniMatrixLogger.debug("orderResEntity.orderInfo:" + order.orderInfo);
                // Called off the UI thread; handlePayResult then posts the parsed result back onto
                // the UI thread.
                Map<String, String> result = alipay.payV2(order.orderInfo, true);
                UniMatrixLogger.debug("alipay.pay:" + result.toString());
                handlePayResult(context, payCallback, result);
            }
        }).start();
    }

    private void handlePayResult(final Context context, final PayCallback payCallback, final Map<String, String> payResult) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AliPayResult aliPayResult = new AliPayResult(payResult);
                aliPayResult.parse();
                String resultStatus = aliPayResult.getResultStatus();
                // Status 9000 maps to result 1, 8000 to 2, 6001 to 3, and anything else, including
                // a missing status, to 0. The parsed result's text goes along as the message.
                if (TextUtils.equals(resultStatus, "9000")) {
                    notifyPayResult(context, 1, aliPayResult.toString(), "", payCallback);
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    notifyPayResult(context, 2, aliPayResult.toString(), "", payCallback);
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    notifyPayResult(context, 3, aliPayResult.toString(), "", payCallback);
                } else {
                    notifyPayResult(context, 0, aliPayResult.toString(), "", payCallback);
                }
            }
        });
    }

    private void startQrPay(final Context context, final PayOrder order, final PayCallback payCallback) {
        // An empty or null orderInfo fails at once with code 0, before any thread starts.
        if (TextUtils.isEmpty(order.orderInfo)) {
            UniMatrixLogger.info("生成二维码失败");
            notifyPayResult(context, 0, "生成二维码失败", "", payCallback);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int width = 200;
                int height = 200;
                PayParams qrConfig = order.qrConfig;
                String qrExtra;
                // The assignment inside the condition reads extra only when qrConfig is non-null.
                // Invalid JSON is caught and leaves both sizes at 200.
                if (qrConfig != null && !TextUtils.isEmpty(qrExtra = qrConfig.getExtra())) {
                    try {
                        JSONObject json = new JSONObject(qrExtra);
                        // A missing width or height keeps the 200 default.
                        width = json.optInt("width", width);
                        height = json.optInt("height", height);
                    } catch (JSONException e) {
                    }
                }
                try {
                    // Bitmap creation and showQrDialog run on this worker thread; a null bitmap or
                    // any exception reports code 0.
                    Bitmap qrBitmap = QrCodeUtil.createQrCode(order.orderInfo, width, height);
                    if (qrBitmap != null) {
                        showQrDialog(context, qrBitmap, order, payCallback);
                    } else {
                        UniMatrixLogger.info("获取数据，生成二维码图片失败");
                        notifyPayResult(context, 0, "获取数据，生成二维码图片失败", "", payCallback);
                    }
                } catch (Exception e) {
                    UniMatrixLogger.info("获取二维码图片失败：" + e.getMessage());
                    notifyPayResult(context, 0, "获取二维码图片失败", "", payCallback);
                }
            }
        }).start();
    }

    private void startQrPayByCall(Context context, PayOrder order, PayCallback payCallback, StatusQueryable statusQuery) {
        // Unlike startQrPay, this path checks for a null order; that failure uses the
        // four-argument notifyPayResult overload.
        if (order == null) {
            notifyPayResult(context, 0, "未知错误", payCallback);
            return;
        }
        if (TextUtils.isEmpty(order.orderInfo)) {
            UniMatrixLogger.info("生成二维码失败");
            notifyPayResult(context, 0, "生成二维码失败", "", payCallback);
            return;
        }
        // Stored before the size rewrite, so pay() reuses the unmodified orderInfo and applies the
        // rewrite again.
        payOrder = order;
        String orderInfo = order.orderInfo;
        // Replaces the last "picSize=" and the digits after it with the configured size. Example:
        // "a=1&picSize=20" with size 300 gives "a=1&picSize=300". The guard requires one char
        // after the key, and a QR configuration with a size. replace swaps every copy of that slice.
        if (orderInfo.contains("picSize=") && orderInfo.lastIndexOf("picSize=") + 9 <= orderInfo.length()
                && order.qrConfig != null && !TextUtils.isEmpty(order.qrConfig.getQrPicSize())) {
            int sizeEnd = orderInfo.lastIndexOf("picSize=") + 8;
            // sizeEnd starts just past the 8-char key and advances over digits. With no digit
            // after the key, oldSize is just "picSize=", so "picSize=x" becomes "picSize=300x".
            while (sizeEnd < orderInfo.length() && Character.isDigit(orderInfo.charAt(sizeEnd))) {
                sizeEnd++;
            }
            String oldSize = orderInfo.substring(orderInfo.lastIndexOf("picSize="), sizeEnd);
            orderInfo = orderInfo.replace(oldSize, "picSize=" + order.qrConfig.getQrPicSize());
            UniMatrixLogger.debug("orderInfo:" + orderInfo);
        }
        // Code 4 carries the possibly resized orderInfo as data; scheduleStatusCheck then receives
        // the unmodified order.
        notifyPayResult(context, 4, "获取二维码信息成功", orderInfo, payCallback);
        scheduleStatusCheck(context, order, payCallback, statusQuery);
    }
}
