/*
 * Creates payment orders on a remote order service, tracks their status and reports results to the
 * caller on the UI thread. initConfig must run first, because it stores the config and builds the
 * two URLs that createMatrixOrder and queryMatrixOrder use. createMatrixOrder checks the login
 * state, builds and signs a JSON body and POSTs it. On success it hands the parsed PayOrder to an
 * OrderCallback, except on the gift card path, where it reports the result at once. After that,
 * scheduleStatusCheck or showQrDialog starts a loop of background threads; each thread waits five
 * seconds, queries the order list, and then either ends with a result or queues another round on
 * the UI thread. Results go through notifyPayResult with code 1 for success, 0 for failure, 2 for
 * unknown and 3 for cancelled.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePayManager implements PayManager {
    /**
     * URL for creating orders, holding a literal {userid} placeholder; initConfig sets it and each
     * call fills in the user id.
     */
    private String createOrderUrl;
    /**
     * Prefix for order queries; the order id is appended to it directly, so it ends with a slash.
     */
    private String orderBaseUrl;
    /**
     * Supplies the host, app id, secret, channel and SDK version; it stays null until initConfig
     * runs.
     */
    protected SdkConfig config;

    /**
     * One round of the status loop that has no dialog: it waits, queries, then either ends with a
     * result or goes back through scheduleStatusCheck, which starts the next round only while the
     * checker allows it.
     */
    class StatusCheckTask implements Runnable {
        final PayOrder payOrder;
        final Context context;
        final PayCallback callback;
        final StatusQueryable checker;
        final BasePayManager owner;

        StatusCheckTask(BasePayManager owner, PayOrder payOrder, Context ctx, PayCallback cb, StatusQueryable checker) {
            this.owner = owner;
            this.payOrder = payOrder;
            this.context = ctx;
            this.callback = cb;
            this.checker = checker;
        }

        @Override
        public void run() {
            // The five-second wait runs on this worker thread, so the UI thread is not blocked; an
            // interrupt only cuts the wait short, and the query still runs.
            try {
                Thread.sleep(5000L);
            } catch (InterruptedException exception) {
                SdkLog.logException(exception);
            }
            this.owner.queryMatrixOrder(this.payOrder, new CheckStatusCallback(this));
        }

        /**
         * Turns the queried status of the matching order into a result; a record matches only when
         * both its orderId and its appOrderId equal those of the PayOrder.
         */
        class CheckStatusCallback implements OrderListCallback {
            final StatusCheckTask task;

            CheckStatusCallback(StatusCheckTask task) {
                this.task = task;
            }

            @Override
            public void onOrdersLoaded(List<SimpleRecord> orderEntityArrayList) {
                UniMatrixLogger.debug("orderResEntityList size :" + orderEntityArrayList.size());
                // 遍历查询到的订单
                if (!orderEntityArrayList.isEmpty()) {
                    Iterator<SimpleRecord> it = orderEntityArrayList.iterator();

                    while (it.hasNext()) {
                        SimpleRecord record = it.next();
                        // 找到匹配的订单
                        if (this.task.payOrder.orderId.equals(record.orderId) && this.task.payOrder.appOrderId.equals(record.appOrderId)) {
                            // 支付成功 4
                            if (4 == record.status) {
                                // Success is reported as code 1, while statuses 3 and 2 both end
                                // as code 0 with different messages.
                                this.task.owner.notifyPayResult(this.task.context, 1, "支付成功", "", this.task.callback);
                                return;
                            }
                            // 支付失败 3
                            else if (3 == record.status) {
                                this.task.owner.notifyPayResult(this.task.context, 0, "支付失败", "", this.task.callback);
                                return;
                            }
                            // 支付超时 2
                            else if (2 == record.status) {
                                this.task.owner.notifyPayResult(this.task.context, 0, "支付超时", "", this.task.callback);
                                return;
                            }
                            // 其他状态：重新查询
                            else if (-1 != record.status) {
                                ((Activity) this.task.context).runOnUiThread(new ResumeCheckRunnable(this));
                                return;
                            }

                            // Status -1 ends the loop as unknown, code 2. Any other status went
                            // through the branch above and queued another round; this includes 0,
                            // which optInt returns when the field is missing. Because that branch
                            // casts the context, the context must be an Activity.
                            this.task.owner.notifyPayResult(this.task.context, 2, "支付结果未知", "", this.task.callback);
                            return;
                        }
                    }
                }

                // Reached when the list is empty, which queryMatrixOrder also returns on a failed
                // or non-1000 response, or when no record matches; it is reported as unknown, code
                // 2, and polling stops.
                this.task.owner.notifyPayResult(this.task.context, 2, "支付结果未知", "", this.task.callback);
            }

            /**
             * Posted to the UI thread to start the next round from there; scheduleStatusCheck asks
             * the checker again, so polling stops once canQueryStatus returns false.
             */
            class ResumeCheckRunnable implements Runnable {
                CheckStatusCallback localStatusCallBack;

                ResumeCheckRunnable(CheckStatusCallback callback) {
                    this.localStatusCallBack = callback;
                }

                @Override
                public void run() {
                    StatusCheckTask task = this.localStatusCallBack.task;
                    task.owner.scheduleStatusCheck(task.context, task.payOrder, task.callback, task.checker);
                }
            }
        }
    }

    /**
     * Runs on the UI thread through showQrDialog. The dialog must be shown before the first poll,
     * because pollOrderStatus only starts a round while isDialogShowing is true.
     */
    class ShowQrDialogTask implements Runnable {
        final BasePayManager owner;
        final Activity activity;
        final Bitmap bitmap;
        final Context context;
        final PayCallback callback;
        final PayOrder payOrder;

        ShowQrDialogTask(BasePayManager owner, Activity activity, Bitmap bitmap, Context ctx, PayCallback cb, PayOrder payOrder) {
            this.owner = owner;
            this.activity = activity;
            this.bitmap = bitmap;
            this.context = ctx;
            this.callback = cb;
            this.payOrder = payOrder;
        }

        @Override
        public void run() {
            UniMatrixLogger.debug("showQrDialog...");
            QrCodeDialog dialog = new QrCodeDialog(this.activity, this.bitmap, new QrDialogCancelListener(this));
            dialog.show();
            this.owner.pollOrderStatus(dialog, this.context, this.payOrder, this.callback);
        }

        /**
         * Cancelling reports code 3 and closes the dialog; after that the next pollOrderStatus
         * check finds the dialog hidden, so no further round starts.
         */
        class QrDialogCancelListener implements QrCodeDialog.CancelListener {
            final ShowQrDialogTask task;

            QrDialogCancelListener(ShowQrDialogTask task) {
                this.task = task;
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                UniMatrixLogger.debug("dialog cancel");
                this.task.owner.notifyPayResult(this.task.context, 3, "取消支付", "", this.task.callback);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }
    }

    /**
     * Polling round tied to the QR dialog. It handles statuses the same way as StatusCheckTask,
     * but each final outcome also dismisses the dialog, and the next round runs only while the
     * dialog is still visible.
     */
    class QrPollTask implements Runnable {
        private final BasePayManager owner;
        private final PayOrder payOrder;
        private final QrCodeDialog dialog;
        private final Context context;
        private final PayCallback callback;

        QrPollTask(BasePayManager owner, PayOrder payOrder, QrCodeDialog dialog, Context ctx, PayCallback cb) {
            this.owner = owner;
            this.payOrder = payOrder;
            this.dialog = dialog;
            this.context = ctx;
            this.callback = cb;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(5000L);
            } catch (InterruptedException exception) {
                SdkLog.logException(exception);
            }

            this.owner.queryMatrixOrder(this.payOrder, new PollResultCallback(this));
        }

        class PollResultCallback implements OrderListCallback {
            final QrPollTask task;

            PollResultCallback(QrPollTask task) {
                this.task = task;
            }

            @Override
            public void onOrdersLoaded(List<SimpleRecord> orderResEntityList) {
                UniMatrixLogger.debug("orderResEntityList size :" + orderResEntityList.size());
                // 遍历查询到的订单
                if (!orderResEntityList.isEmpty()) {
                    Iterator<SimpleRecord> it = orderResEntityList.iterator();

                    while (it.hasNext()) {
                        SimpleRecord record = it.next();
                        // 找到匹配的订单
                        if (this.task.payOrder.orderId.equals(record.orderId) && this.task.payOrder.appOrderId.equals(record.appOrderId)) {
                            // 支付成功 4
                            if (4 == record.status) {
                                this.task.dialog.dismissDialog();
                                this.task.owner.notifyPayResult(this.task.context, 1, "支付成功", "", this.task.callback);
                                return;
                            }
                            // 支付失败 3
                            else if (3 == record.status) {
                                this.task.dialog.dismissDialog();
                                this.task.owner.notifyPayResult(this.task.context, 0, "支付失败", "", this.task.callback);
                                return;
                            }
                            // 支付超时 2
                            else if (2 == record.status) {
                                this.task.dialog.dismissDialog();
                                this.task.owner.notifyPayResult(this.task.context, 0, "支付超时", "", this.task.callback);
                                return;
                            }
                            // 其他状态：重新查询
                            else if (-1 != record.status) {
                                ((Activity) this.task.context).runOnUiThread(new ResumePollRunnable(this));
                                return;
                            }

                            // Status -1: close the dialog and report unknown.
                            this.task.dialog.dismissDialog();
                            this.task.owner.notifyPayResult(this.task.context, 2, "支付结果未知", "", this.task.callback);
                            return;
                        }
                    }
                }

                // Empty list or no matching record: close the dialog and report unknown instead of
                // polling again.
                this.task.dialog.dismissDialog();
                this.task.owner.notifyPayResult(this.task.context, 2, "支付结果未知", "", this.task.callback);
            }

            /**
             * Goes back into pollOrderStatus on the UI thread, where the isDialogShowing check
             * decides whether another round starts.
             */
            class ResumePollRunnable implements Runnable {
                final PollResultCallback pollCallback;

                ResumePollRunnable(PollResultCallback pollCallback) {
                    this.pollCallback = pollCallback;
                }

                @Override
                public void run() {
                    QrPollTask task = this.pollCallback.task;
                    task.owner.pollOrderStatus(task.dialog, task.context, task.payOrder, task.callback);
                }
            }
        }
    }

    /**
     * Maps the channel to the pay_mode value sent to the server. Any other channel gives null, and
     * org.json's put with a null value removes the key, so pay_mode is then left out of the body.
     */
    private String getPayModeName(PayChannel method) {
        String payMode = null;
        switch (method) {
            case ALIAPPPAY:
                payMode = "app";
                break;
            case ALISUPERQRPAY:
                payMode = "superqr_new";
                break;
            case WEIXINQRPAY:
                payMode = "qrcode";
                break;
            case WEIXINH5PAY:
                payMode = "h5";
                break;
        }
        return payMode;
    }

    /**
     * Starts one poll round on a new thread only while the dialog is visible; once the dialog is
     * dismissed or cancelled, the loop ends here.
     */
    private void pollOrderStatus(QrCodeDialog dialog, Context context, PayOrder order, PayCallback callback) {
        if (dialog.isDialogShowing()) {
            (new Thread(new QrPollTask(this, order, dialog, context, callback))).start();
        }
    }

    /**
     * Does nothing in this class, and neither do onResume and onDestroy below.
     */
    public void pay(Context context, PayChannel payMethod, PayCallback cb, StatusQueryable checker) {
    }


    public void onResume() {
    }

    public void onDestroy() {
    }

    /**
     * Shorthand that passes an empty productId.
     */
    public void notifyPayResult(Context context, int resultCode, String desc, PayCallback cb) {
        this.notifyPayResult(context, resultCode, desc, "", cb);
    }

    /**
     * Posts the callback to the UI thread, so the context must be an Activity for the cast to
     * work. The fourth argument is passed through as the callback's productId, and the gift card
     * path fills it with appOrderId. With a null callback, only a log line is written.
     */
    public void notifyPayResult(Context context, int resultCode, String desc, String productId, PayCallback cb) {
        if (cb != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UniMatrixLogger.debug("pay callback, code:" + resultCode + ",msg:" + desc);
                    cb.onPayResult(resultCode, desc, productId);
                }
            });
        } else {
            UniMatrixLogger.info("please set SDKPayCallBack...");
        }
    }

    /**
     * Delivers the init result and the supported channels on the UI thread, the same way
     * notifyPayResult delivers pay results.
     */
    public void notifyInitResult(Context context, int code, String msg, PayChannel[] supportedMethods, InitCallback cb) {
        if (cb != null) {
            Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UniMatrixLogger.debug("init callback, code:" + code + ",msg:" + msg);
                    cb.initCallBack(code, msg, supportedMethods);
                }
            });
        } else {
            UniMatrixLogger.info("please set SDKInitCallBack...");
        }
    }

    /**
     * The context is checked before the cast because the dialog and the later callbacks need an
     * Activity; a context that is not an Activity ends at once with code 0.
     */
    protected void showQrDialog(Context context, Bitmap bitmap, PayOrder payOrder, PayCallback cb) {
        if (!(context instanceof Activity)) {
            UniMatrixLogger.error("context must be Activity");
            this.notifyPayResult(context, 0, "context must be Activity", "", cb);
            return;
        }
        Activity activity = (Activity) context;
        activity.runOnUiThread(new ShowQrDialogTask(this, activity, bitmap, context, cb, payOrder));
    }

    /**
     * Preconditions, checked in this order: a logged-in user, meaning userId and loginToken are
     * both set; a non-null payConfig; and a prior initConfig call, so that createOrderUrl and
     * config exist. Each failure before the request is reported as code 0, and nothing is sent.
     */
    protected void createMatrixOrder(final Context context, final PayChannel payMethod, final String appOrderId, double orderPrice, String orderCurrency, final String productId, final String productName, final PayParams payConfig, final PayCallback payCallback, final OrderCallback callback) {
        UniMatrixLogger.debug("create matrix order...");
        if (!this.isLoggedIn()) {
            UniMatrixLogger.info("please login first");
            this.notifyPayResult(context, 0, "没有登陆成功", "", payCallback);
            return;
        }
        if (payConfig == null) {
            UniMatrixLogger.info("payConfig is null");
            this.notifyPayResult(context, 0, "支付相关参数缺失", "", payCallback);
            return;
        }

        JSONObject json = new JSONObject();
        // The session key is sent as deviceid; if reading it throws, an empty string is sent
        // instead.
        String deviceId = "";
        try {
            deviceId = SdkManager.getInstance().getSessionKey();
        } catch (Exception exception) {
            SdkLog.logException(exception);
        }

        try {
            json.put("platform", "ad");
            json.put("app_channel", this.config.getAppChannel());
            json.put("sdk_version", this.config.getSdkVersion());
            json.put("deviceid", deviceId);
            json.put("device_name", DeviceUtil.getDeviceName());
            json.put("app_orderid", appOrderId);
            json.put("order_price", orderPrice);
            json.put("order_currency", orderCurrency);
            JSONArray extra = payConfig.getExtraList();
            boolean hasExtra = payConfig.hasExtra();
            // Gift cards are attached whenever they are present, but pay_method becomes gift_card
            // and pay_mode becomes device only when hasExtra is also true; otherwise the channel
            // decides both values.
            if (extra != null) {
                json.put("gift_cards", extra);
            }
            String payMode;
            if (extra != null && hasExtra) {
                json.put("pay_method", "gift_card");
                payMode = "device";
            } else {
                json.put("pay_method", PayChannel.getPayMethod(payMethod));
                payMode = this.getPayModeName(payMethod);
            }
            json.put("pay_mode", payMode);
            json.put("productid", productId);
            json.put("product_name", productName);
            json.put("product_count", payConfig.getProductCount());
            json.put("serverid", payConfig.getServerId());
            json.put("roleid", payConfig.getRoleId());
            json.put("reserved", payConfig.getReserved());

            // extra is sent only when it holds something other than an empty JSON object.
            String params = payConfig.getExtra();
            if (!TextUtils.isEmpty(params) && !"{}".equals(params)) {
                json.put("extra", params);
            }
            json.put("notify_url", payConfig.getNotifyUrl());
            json.put("coupons", payConfig.getProductList());

            // 订单过期设置
            long expiredtime = payConfig.getTimestamp();
            // A zero or negative timestamp means no expired_time is sent.
            if (expiredtime > 0) {
                json.put("expired_time", expiredtime);
            }
            json.put("product_type", payConfig.getPointLabel());
        } catch (JSONException error) {
            // Any JSON error stops here with code 0, before a request is made.
            UniMatrixLogger.info("JSONException:" + error.getMessage());
            this.notifyPayResult(context, 0, "请检查支付参数", "", payCallback);
            return;
        }

        // Example: with userId U, the placeholder turns the URL into .../users/U/matrix_orders.
        String url = this.createOrderUrl.replace("{userid}", PayConstants.userId);
        UniMatrixLogger.debug(String.format("/createMatrixOrder url=%s, body=%s", url, json.toString()));
        HttpClient.HttpRequest request = HttpClient.newRequest();
        request.method = "POST";
        request.url = url;
        request.requireAuth = true;
        request.retryCount = 0;
        request.setBody(json.toString());
        request.tag = "MATRIX_CREATEORDER_KEY";

        Map headers = new HashMap();
        try {
            String str2sign = "POST" + url.substring(url.indexOf(this.config.getHost()) + this.config.getHost().length()) + json.toString();
            UniMatrixLogger.debug("str2sign:" + str2sign);
            headers.put("X-Client-Sign", SignUtil.sign(this.config.getSecret(), str2sign));
        } catch (Exception error) {
            UniMatrixLogger.debug("hmacSHA256Signature exception:" + error.getMessage());
        }

        if (!TextUtils.isEmpty(PayConstants.loginToken)) {
            headers.put("X-Login-Token", PayConstants.loginToken);
        }
        request.setHeaders(headers);
        request.responseCallback = new ResponseCallback() {
            @Override
            public boolean onResponse(String body, String headers) {
                UniMatrixLogger.debug("/createMatrixOrder result=" + body);
                // An empty body counts as a failure, code 0.
                if (TextUtils.isEmpty(body)) {
                    UniMatrixLogger.info("/createMatrixOrder no response");
                    BasePayManager.this.notifyPayResult(context, 0, "create order fail", "", payCallback);
                    return false;
                }

                try {
                    JSONObject json = new JSONObject(body);
                    int code = json.optInt("code");
                    // Only code 1000 counts as success. Any other code, or JSON that cannot be
                    // parsed and falls through to the end, is reported as create order fail.
                    if (1000 == code) {
                        String message = json.optString("msg");
                        String orderid = json.optString("matrix_orderid");
                        String orderInfo = json.optString("order_info");
                        int createTime = json.optInt("create_time");
                        int expiredTime = json.optInt("expired_time");
                        double orderPrice = json.optDouble("order_price");
                        String orderCurrency = json.optString("order_currency");
                        PayOrder order = new PayOrder();
                        order.appOrderId = appOrderId;
                        order.code = code;
                        order.message = message;
                        order.orderId = orderid;
                        order.orderInfo = orderInfo;
                        order.createTime = createTime;
                        order.expiredTime = expiredTime;
                        order.orderPrice = orderPrice;
                        order.orderCurrency = orderCurrency;
                        order.qrConfig = payConfig;
                        // Gift card orders are already finished at this point, so success is
                        // reported at once, with appOrderId in the productId slot. Other orders go
                        // to the OrderCallback as the parsed PayOrder, which carries payConfig as
                        // qrConfig.
                        if ((payConfig.getExtraList() != null) && payConfig.hasExtra()) {
                            BasePayManager.this.notifyPayResult(context, 1, message, appOrderId, payCallback);
                        } else {
                            callback.onOrderCreated(order);
                        }
                        return false;
                    }

                    BasePayManager.this.notifyPayResult(context, 0, "create order fail", "", payCallback);
                    return false;
                } catch (JSONException error) {
                    UniMatrixLogger.info("/createMatrixOrder fail:" + error.getMessage());
                }

                BasePayManager.this.notifyPayResult(context, 0, "create order fail", "", payCallback);
                return false;
            }
        };

        HttpClient.getInstance("UniMatrixSDK").send(request);
    }

    /**
     * Fetches the order list for one order id. Each response path answers through cb, with an
     * empty list when there is no response, bad JSON or a code other than 1000, and the status
     * loops treat an empty list as unknown. Needs orderBaseUrl and config from initConfig.
     */
    protected void queryMatrixOrder(final MatrixOrderQuery order, final OrderListCallback cb) {
        UniMatrixLogger.debug("query matrix order...");
        String url = this.orderBaseUrl + order.orderId;
        UniMatrixLogger.debug(String.format("/queryMatrixOrder url=%s", url));
        HttpClient.HttpRequest request = HttpClient.newRequest();
        request.method = "GET";
        request.url = url;
        request.requireAuth = true;
        request.retryCount = 0;
        request.tag = "MATRIX_QUERYORDER_KEY";
        Map headers = new HashMap();

        try {
            // For GET, the signed text is the method plus the path, with no body.
            String message = "GET" + url.substring(url.indexOf(this.config.getHost()) + this.config.getHost().length());
            headers.put("X-Client-Sign", SignUtil.sign(this.config.getSecret(), message));
        } catch (Exception error) {
            UniMatrixLogger.debug("hmacSHA256Signature exception:" + error.getMessage());
        }

        if (!TextUtils.isEmpty(PayConstants.loginToken)) {
            headers.put("LoginToken", PayConstants.loginToken);
        }
        request.setHeaders(headers);
        request.responseCallback = new ResponseCallback() {
            @Override
            public boolean onResponse(String response, String extra) {
                ArrayList orderResEntityList = new ArrayList();
                UniMatrixLogger.debug("/queryMatrixOrder result=" + response);
                if (TextUtils.isEmpty(response)) {
                    UniMatrixLogger.info("/queryMatrixOrder no response");
                    cb.onOrdersLoaded(orderResEntityList);
                    return false;
                }

                try {
                    JSONObject json = new JSONObject(response);
                    if (1000 == json.optInt("code")) {
                        JSONArray arrays = json.optJSONArray("orders");
                        if (arrays != null && arrays.length() > 0) {
                            for (int i = 0; i < arrays.length(); i++) {
                                JSONObject jsonObject = arrays.optJSONObject(i);
                                if (jsonObject != null) {
                                    String orderId = jsonObject.optString("orderid");
                                    String appOrderId = jsonObject.optString("app_orderid");
                                    // A missing status field reads as 0, which the status loops
                                    // treat as a reason to query again.
                                    int count = jsonObject.optInt("status");
                                    int createTime = jsonObject.optInt("create_time");
                                    double orderPrice = jsonObject.optDouble("order_price");
                                    String orderCurrency = jsonObject.optString("order_currency");

                                    SimpleRecord bean = new SimpleRecord();
                                    bean.appOrderId = appOrderId;
                                    bean.orderId = orderId;
                                    bean.status = count;
                                    bean.createTime = createTime;
                                    bean.orderPrice = orderPrice;
                                    bean.orderCurrency = orderCurrency;

                                    orderResEntityList.add(bean);
                                }
                            }
                        }
                        cb.onOrdersLoaded(orderResEntityList);
                        return false;
                    }
                } catch (JSONException error) {
                    UniMatrixLogger.info("/queryMatrixOrder fail:" + error.getMessage());
                }

                cb.onOrdersLoaded(orderResEntityList);
                return false;
            }
        };

        HttpClient.getInstance("UniMatrixSDK").send(request);
    }

    /**
     * Starts one status round on a new thread only when the checker allows it. Each round that
     * does not end calls this again, so canQueryStatus is asked before every round.
     */
    protected void scheduleStatusCheck(Context context, PayOrder order, PayCallback cb, StatusQueryable checker) {
        boolean canQuery = checker.canQueryStatus();
        UniMatrixLogger.debug("canQueryStatus:" + canQuery);
        if (canQuery) {
            (new Thread(new StatusCheckTask(this, order, context, cb, checker))).start();
        }
    }

    /**
     * Logged in means that both the user id and the login token are non-empty.
     */
    protected boolean isLoggedIn() {
        boolean flag = false;
        if (!TextUtils.isEmpty(PayConstants.userId) && !TextUtils.isEmpty(PayConstants.loginToken)) {
            flag = true;
        }
        return flag;
    }

    public void initConfig(SdkConfig config) {
        UniMatrixLogger.debug("initConfig:" + config);
        this.config = config;
        this.createOrderUrl = String.format("https://%s/sdk/apps/%s/users/{userid}/matrix_orders", config.getHost(), config.getAppId());
        this.orderBaseUrl = String.format("https://%s/sdk/apps/%s/orders/", config.getHost(), config.getAppId());

    }
}
