/*
 * Turns a QuickSDK pay request into a channel PayInfo and passes it to the channel Api. The last
 * order id and order info are kept on the shared instance. The success, failure and cancel methods
 * use them to report the CP order id to QuickSDK's pay notifier. Apart from payFailed(String),
 * those methods and getOrderId and getGoodsDes dereference orderInfo, so a pay call must have
 * stored an order first.
 */
package com.quicksdk.apiadapter.yofun;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.data.PayInfo;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IPayAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.utility.AppConfig;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class PayAdapter implements IPayAdapter {

    /**
     * Overwritten by each pay call, so a later result report refers to the most recent order.
     */
    private String orderID;
    private OrderInfo orderInfo;
    private String TAG = ActivityAdapter.tag;

    @Override
    public void pay(Activity activity, String orderID, String callbackURL, OrderInfo orderInfo, GameRoleInfo gameRoleInfo) {
        Log.d(TAG, "pay");
        // Returns before anything is stored, so any order kept from an earlier call stays in
        // place.
        if (orderInfo == null) {
            Log.e(TAG, "pay orderInfo is null error, return");
            payFailed("没有订单信息");
            return;
        }

        this.orderID = orderID;
        this.orderInfo = orderInfo;
        try {
            CheckGameRoleInfo.setGameRoleInfo(gameRoleInfo);
            PayInfo info = new PayInfo();
            // Uses the QuickSDK order id, or the CP order id when that one is null or empty.
            info.setGameOrderId(getOrderId());
            info.setGoodsId(orderInfo.getGoodsID());
            info.setGoodsName(orderInfo.getGoodsName());
            // The count is fixed at 1, whatever count orderInfo carries.
            info.setGoodsCount(1);
            // Converts the amount in yuan to whole fen through its string form, which avoids
            // binary rounding: 6.0 gives 600, and 0.015 gives 1.5, which rounds half up to 2.
            int payValue = new BigDecimal(String.valueOf(orderInfo.getAmount())).multiply(BigDecimal.valueOf(100)).setScale(0, RoundingMode.HALF_UP).intValue();
            info.setGoodsPrice(payValue);
            // The same fen value is used for the goods, order and actual price.
            info.setOrderPrice(payValue);
            info.setActualPrice(payValue);
            info.setCurrency("CNY");
            Log.d(TAG, "pay: getExtrasParams == " + orderInfo.getExtrasParams());
            Log.d(TAG, "pay: getExternalParams == " + orderInfo.getExternalParams());
            Log.d(TAG, "channelOrderID " + callbackURL);
            // The callback URL passed in becomes the notify URL; getCallbackURL is not used here.
            info.setNotifyUrl(callbackURL);
            info.setReserved(getOrderId());
            Api.getInstance().pay(activity, info);
        } catch (Exception e) {
            ExCollector.reportError(e, ExNode.PAY);
            payFailed(e);
        }

    }

    @Override
    public void charge(Activity activity, OrderInfo orderInfo, GameRoleInfo gameRoleInfo) {
    }

    @Override
    public String getPayParams() {
        return null;
    }

    public String getGoodsDes() {
        // Count 1 with name "Gems" gives "Gems"; count 3 gives "3Gems".
        return (orderInfo.getCount() == 1 ? "" : orderInfo.getCount()) + orderInfo.getGoodsName();
    }


    public String getOrderId() {
        return TextUtils.isEmpty(orderID) ? orderInfo.getCpOrderID() : orderID;
    }

    public String getCallbackURL() {
        // The URL is this fixed base followed by the configured channel type, a slash and the
        // product code.
        StringBuilder callbackURL = new StringBuilder("http://callback.sdk.quicksdk.net/callback/");
        callbackURL.append(AppConfig.getInstance().getChannelType()).append("/").append(AppConfig.getInstance().getProductCode());
        return callbackURL.toString();
    }

    public void paySuccessed() {
        Log.d(TAG, "pay success");
        if (QuickSDK.getInstance().getPayNotifier() != null) {
            // Success reports both the stored QuickSDK order id and the CP order id.
            QuickSDK.getInstance().getPayNotifier().onSuccess(orderID, orderInfo.getCpOrderID(), orderInfo.getExtrasParams());
        }
    }

    public void payFailed(Throwable e) {
        Log.e(TAG, "pay failed");
        SdkAdapter.printThrowableInfo(e);
        if (QuickSDK.getInstance().getPayNotifier() != null) {
            // Unlike the String overload, the exception message is passed on as it is, even when
            // it is null.
            QuickSDK.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderID(), e.getMessage(), "");
        }
    }

    public void payFailed(String message) {
        Log.e(TAG, "pay failed: " + message);
        if (QuickSDK.getInstance().getPayNotifier() != null) {
            // no order may have been stored yet when pay() is called without order info
            String cpOrderID = orderInfo == null ? "" : orderInfo.getCpOrderID();
            QuickSDK.getInstance().getPayNotifier().onFailed(cpOrderID, (message == null ? "" : message), "");
        }
    }

    public void payCanceled() {
        Log.d(TAG, "pay canceled");
        if (QuickSDK.getInstance().getPayNotifier() != null) {
            // Cancellation reports only the CP order id.
            QuickSDK.getInstance().getPayNotifier().onCancel(orderInfo.getCpOrderID());
        }
    }

    public static PayAdapter getInstance() {
        return AdapterHolder.adapter;
    }

    private static class AdapterHolder {
        private static PayAdapter adapter = new PayAdapter();
    }

}
