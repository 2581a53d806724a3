/*
 * Runs WeChat payments for the QR and H5 channels. payWithOrder first creates an order through
 * createMatrixOrder. For QR it then renders a code in a dialog, or, when a StatusQueryable is
 * given, returns the raw QR text and schedules status checks. For H5 it opens the pay URL through
 * the MPay bridge or a WeixinH5Dialog. payInfo, dialog, context and lastCallback are shared across
 * these steps: pay reuses the last created order, and onResume closes an open H5 dialog and
 * queries the order to report the final result through lastCallback.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.obbedex.services.core.MPayBridgeImpl;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinChannel extends BasePayManager {

    /**
     * Makes init a one-time call; later calls return without invoking their callback.
     */
    private boolean initialized = false;

    /**
     * Non-null while an H5 dialog is open, or after the dialog launched an external app and was
     * closed. onResume uses it to decide whether to query the order.
     */
    private WeixinH5Dialog dialog;

    /**
     * Last order started. pay and onResume both read it, so neither does anything useful before an
     * order exists.
     */
    private PayOrder payInfo;

    private Context context;

    private void startWeixinH5(final Context context, final PayOrder orderEntity, final PayCallback callback) {
        // Here orderInfo holds the H5 pay URL; without it the payment fails at once with status 0.
        if (TextUtils.isEmpty(orderEntity.orderInfo)) {
            UniMatrixLogger.info("获取mweb_url失败");
            notifyPayResult(context, 0, "获取mweb_url失败", "", callback);
            return;
        }
        if (MPayBridgeImpl.isSupport()) {
            try {
                JSONObject request = new JSONObject();
                request.put("m", "payH5");
                request.put("url", orderEntity.orderInfo);
                // The bridge's result code maps to pay status: 0 to 1 (success), 10 to 2
                // (unknown), 12 to 3 (cancelled) and anything else to 0 (failure). Only a true
                // return ends here; false or an exception falls through to the dialog path.
                boolean success = MPayBridgeImpl.execute(request.toString(), new MPayBridgeImpl.OnResult() {
                    @Override
                    public void onResult(int resultCode, String msg) {
                        int resultStatus = 0;
                        if (resultCode == 0) {
                            resultStatus = 1;
                        } else if (resultCode == 10) {
                            resultStatus = 2;
                        } else if (resultCode == 12) {
                            resultStatus = 3;
                        }
                        notifyPayResult(context, resultStatus, msg, callback);
                    }
                });
                if (success) {
                    return;
                }
            } catch (Throwable e) {
                SdkLog.logException(e);
            }
        }
        final String mPackageName = "com.tencent.mm";
        // A missing install is only logged, not treated as failure; it chooses the failure message
        // used later.
        final boolean weixinInstalled = DeviceUtil.isAppInstalled(context, mPackageName);
        if (!weixinInstalled) {
            UniMatrixLogger.error("未检测到微信，可能被系统限制包查询，继续尝试拉起");
        }
        final String mwebUrl = orderEntity.orderInfo;
        // The dialog must run on an Activity's UI thread, so other contexts fail with status 0
        // before any state is stored.
        if (!(context instanceof Activity)) {
            UniMatrixLogger.error("context must be Activity");
            notifyPayResult(context, 0, "context must be Activity", "", callback);
            return;
        }
        UniMatrixLogger.debug("mwebUrl : " + mwebUrl);
        // Stored for onResume and the dialog callbacks, which report through these fields rather
        // than through the arguments.
        this.context = context;
        this.payInfo = orderEntity;
        final Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UniMatrixLogger.debug("show weixinH5 Dialog...");
                dialog = new WeixinH5Dialog(activity, mwebUrl, new WeixinH5Dialog.FailCallback() {
                    @Override
                    public void onFail(String url) {
                        String errorMsg = weixinInstalled ? "微信启动失败" : "未安装微信";
                        UniMatrixLogger.info("拉起外部应用失败，" + errorMsg + "，url : " + url);
                        if (dialog != null && !activity.isFinishing()) {
                            dialog.dismissDialog();
                        }
                        dialog = null;
                        // Reports through lastCallback, which is set when the order was created,
                        // not through the callback passed in.
                        notifyPayResult(WeixinChannel.this.context, 0, errorMsg, "", lastCallback);
                    }
                });
                dialog.setOnCloseListener(new WeixinH5Dialog.CloseCallback() {
                    @Override
                    public void onClose(boolean isLaunchedApp) {
                        // After an external launch, the dialog field stays non-null so onResume
                        // queries the order. A close without a launch is reported as cancelled (3)
                        // right away.
                        if (isLaunchedApp) {
                            UniMatrixLogger.debug("收银台已发起外跳后被关闭，等待 onResume 查单");
                            return;
                        }
                        UniMatrixLogger.debug("用户关闭微信收银台，回传支付取消");
                        dialog = null;
                        notifyPayResult(WeixinChannel.this.context, 3, "支付取消", "", lastCallback);
                    }
                });
                dialog.show();
            }
        });
    }

    private void startWeixinQr(Context context, PayOrder orderEntity, PayCallback callback) {
        if (TextUtils.isEmpty(orderEntity.orderInfo)) {
            UniMatrixLogger.info("生成二维码失败");
            notifyPayResult(context, 0, "生成二维码失败", "", callback);
            return;
        }
        // Used where qrConfig extra holds no JSON width or height. Unparsable extra keeps 200 x
        // 200.
        int width = 200, height = 200;
        PayParams payParams = orderEntity.qrConfig;
        if (payParams != null) {
            String extra = payParams.getExtra();
            if (!TextUtils.isEmpty(extra)) {
                try {
                    JSONObject obj = new JSONObject(extra);
                    // Each key overrides only its own default; for example, {"width":300} gives
                    // 300 x 200.
                    width = obj.optInt("width", width);
                    height = obj.optInt("height", height);
                } catch (JSONException e) {
                }
            }
        }
        UniMatrixLogger.verbose("weixinQrPay : width = " + width + ",height = " + height);
        Bitmap bitmap = QrCodeUtil.createQrCode(orderEntity.orderInfo, width, height);
        if (bitmap == null) {
            UniMatrixLogger.info("生成二维码图片失败");
            notifyPayResult(context, 0, "生成二维码图片失败", "", callback);
            return;
        }
        // Saved so a later pay call can show this order's QR code again.
        payInfo = orderEntity;
        showQrDialog(context, bitmap, orderEntity, callback);
    }

    private void startWeixinQrByCall(Context context, PayOrder orderEntity, PayCallback callback, StatusQueryable statusQueryable) {
        if (orderEntity == null) {
            notifyPayResult(context, 0, "未知错误", "", callback);
            return;
        }
        if (TextUtils.isEmpty(orderEntity.orderInfo)) {
            UniMatrixLogger.info("生成二维码失败");
            notifyPayResult(context, 0, "生成二维码失败", "", callback);
            return;
        }
        payInfo = orderEntity;
        // Status 4 hands the raw QR content to the caller to render. The final result comes from
        // the scheduled status check.
        notifyPayResult(context, 4, "获取二维码信息成功", orderEntity.orderInfo, callback);
        scheduleStatusCheck(context, orderEntity, callback, statusQueryable);
    }

    @Override
    public void pay(Context context, PayChannel payMethod, PayCallback callback, StatusQueryable statusQueryable) {
        // Reuses payInfo from the last created order; with no order or any null argument it
        // returns without notifying. Only WEIXINQRPAY is handled, in dialog or by-call mode
        // depending on whether statusQueryable is null.
        if (context == null || payMethod == null || payInfo == null || callback == null) {
            return;
        }
        switch (payMethod) {
            case WEIXINQRPAY:
                if (statusQueryable == null) {
                    UniMatrixLogger.debug("weixinQrPay...");
                    startWeixinQr(context, payInfo, callback);
                    return;
                }
                UniMatrixLogger.debug("weixinQrPayByCall...");
                startWeixinQrByCall(context, payInfo, callback, statusQueryable);
                return;
            default:
                return;
        }
    }

    @Override
    public void payWithOrder(final Context context, final PayChannel method, String orderId, double orderPrice, String orderCurreny, String productId, String productName, PayParams payConfig, final PayCallback callback, final StatusQueryable statusQueryable) {
        createMatrixOrder(context, method, orderId, orderPrice, orderCurreny, productId, productName, payConfig, callback, new OrderCallback() {
            @Override
            public void onOrderCreated(PayOrder payOrder) {
                // Saved before dispatch so the H5 dialog callbacks and onResume can report this
                // order's result.
                lastCallback = callback;
                // Channels other than these two do nothing after the order is created.
                switch (method) {
                    case WEIXINQRPAY:
                        if (statusQueryable == null) {
                            UniMatrixLogger.debug("weixinQrPay...");
                            startWeixinQr(context, payOrder, callback);
                            break;
                        }
                        UniMatrixLogger.debug("weixinQrPayByCall...");
                        startWeixinQrByCall(context, payOrder, callback, statusQueryable);
                        break;
                    case WEIXINH5PAY:
                        startWeixinH5(context, payOrder, callback);
                        break;
                }
            }
        });
    }

    @Override
    public void init(Context context, InitCallback callback) {
        if (initialized)
            return;
        // Reports code 1 with a null channel array, so ChannelManager's init adds no channels from
        // this handler.
        int initResult = 1;
        UniMatrixLogger.debug("weixin pay init callback, code:" + initResult);
        notifyInitResult(context, initResult, "", null, callback);
        initialized = true;
    }

    @Override
    public void onResume() {
        // Acts only while an H5 dialog is tracked; the QR flows never set this field, so onResume
        // does not query them.
        if (dialog != null) {
            dialog.dismissDialog();
            dialog = null;
            queryMatrixOrder(payInfo, new OrderListCallback() {
                @Override
                public void onOrdersLoaded(List<SimpleRecord> orderList) {
                    UniMatrixLogger.debug("orderResEntityList size :" + orderList.size());
                    if (!orderList.isEmpty()) {
                        for (SimpleRecord orderResEntity : orderList) {
                            // Only the record matching both orderId and appOrderId decides the
                            // result.
                            if (payInfo.orderId.equals(orderResEntity.orderId) && payInfo.appOrderId.equals(orderResEntity.appOrderId)) {
                                int status = orderResEntity.status;

                                int resultStatus;
                                String resultMsg = "";
                                String orderInfo = "";
                                // Order status maps 4 to 1 (success), 3 to 0 (failure), 2 to 0
                                // (timeout), -1 to 2 (unknown) and 0 to 3 (cancelled). Any other
                                // status returns without reporting.
                                if (4 == status) {
                                    resultStatus = 1;
                                    resultMsg = "支付成功";
                                } else if (3 == status) {
                                    resultStatus = 0;
                                    resultMsg = "支付失败";
                                } else if (2 == status) {
                                    resultStatus = 0;
                                    resultMsg = "支付超时";
                                } else if (-1 == status) {
                                    resultStatus = 2;
                                    orderInfo = "支付结果未知";
                                } else if (0 == status) {
                                    resultStatus = 3;
                                    orderInfo = "支付取消";
                                } else {
                                    return;
                                }
                                notifyPayResult(context, resultStatus, resultMsg, orderInfo, lastCallback);
                                return;
                            }
                        }
                    }
                    // An empty list or no matching record is reported as status 2, result unknown.
                    notifyPayResult(context, 2, "支付结果未知", "", lastCallback);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Clears the callback that the dialog callbacks and onResume report to.
        lastCallback = null;
    }

    /**
     * Callback for the order in progress: set in payWithOrder, read by the H5 dialog and onResume,
     * cleared by onDestroy.
     */
    private PayCallback lastCallback;

}
