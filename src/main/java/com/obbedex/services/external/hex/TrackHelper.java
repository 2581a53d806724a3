/*
 * Builds JSON or map payloads for login, role, feature and payment events and hands them to
 * AnalyticsClient or to EventTracker. Each public report method builds its payload inside a try
 * block, so a JSON or runtime failure is logged through SdkLog instead of reaching the caller. The
 * only shared state is the static timer map: a mark method stores a start time, and the matching
 * report method removes it to compute a duration. Payment reports read PayData, sometimes found
 * through ActivityRecordManager, and turn cent amounts and price strings into yuan values with two
 * decimals.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds analytics event parameters for the SDK and hands them to the analytics client.
 */
public final class TrackHelper {
    /**
     * Start times in SystemClock.elapsedRealtime() milliseconds, keyed by "GameLogout" or
     * "ScreenTimeLogout". A concurrent map lets mark and report calls run on different threads
     * without extra locking.
     */
    private static final Map<String, Long> timerStarts = new ConcurrentHashMap<>();

    /**
     * Removes the start time for key and returns the whole seconds since then, or 0 when no start
     * was marked. Because the entry is removed, a second report without a new mark also gets 0.
     */
    private static long popElapsedSeconds(String key) {
        Long start = timerStarts.remove(key);
        if (start == null) {
            SdkLog.logDebug("[TrackHelper] popDurationSec: no timer start for " + key + ", fallback duration=0");
            return 0L;
        }
        // elapsedRealtime counts from boot and keeps counting during deep sleep, so wall-clock
        // changes do not affect the duration; the clamp below guards against a negative difference
        // anyway.
        long elapsedMs = android.os.SystemClock.elapsedRealtime() - start;
        if (elapsedMs < 0L) {
            elapsedMs = 0L;
        }
        // The conversion truncates: a start at 10000 ms and a current time of 73500 ms gives 63500
        // ms, which becomes 63 seconds.
        return TimeUnit.MILLISECONDS.toSeconds(elapsedMs);
    }

    private static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Builds the role event payload: module_name is fixed to "sdkRole", event_type is set to the
     * caller's mapped name, and only the role keys listed below are copied from src. A null src
     * yields a payload with just those two fields.
     */
    private static JSONObject buildRoleInfo(JSONObject src, String eventType) throws JSONException {
        JSONObject o = new JSONObject();

        o.put("module_name", "sdkRole");
        o.put("event_type", eventType);

        if (src != null) {
            copyIfPresent(src, o, "role_id");
            copyIfPresent(src, o, "role_name");
            copyIfPresent(src, o, "role_level");
            copyIfPresent(src, o, "role_type");
            copyIfPresent(src, o, "server_id");
            copyIfPresent(src, o, "server_name");
            copyIfPresent(src, o, "party_name");
            copyIfPresent(src, o, "power_num");
            copyIfPresent(src, o, "game_vip_level");
            // The incoming game_money value is sent under the name game_currency_count rather than
            // its own name.
            if (src.has("game_money")) {
                o.put("game_currency_count", src.opt("game_money"));
            }
        }

        return o;
    }

    /**
     * With org.json, putting a null value removes the key, so a null loginPageSource produces an
     * event with no page_name.
     */
    public static void reportLoginPageExposure(int loginType, String loginPageSource) {
        JSONObject data;
        try {
            data = new JSONObject();

            data.put("module_name", "sdkLogin");
            data.put("page_name", loginPageSource);

            AnalyticsClient.getInstance().trackEvent("PageExposure", data, SensorMode.V2_FCOUNT_ONLY);
        } catch (JSONException exception) {
            SdkLog.logException(exception);
        }
    }

    /**
     * Both values are scaled before sending. currentDuration is divided by 1000 with integer
     * truncation, so 65400 becomes 65; remainDuration is multiplied by 60, so 30 becomes 1800.
     */
    public static void reportScreenTimeUpdate(long currentDuration, long remainDuration) {
        JSONObject data;
        try {
            data = new JSONObject();

            data.put("module_name", "sdkLogin");
            data.put("added_play_duration", currentDuration / 1000);
            data.put("remaining_play_duration", remainDuration * 60);
            AnalyticsClient.getInstance().trackEvent("ScreenTimeUpdate", data, SensorMode.V2_FCOUNT_ONLY);
        } catch (JSONException exception) {
            SdkLog.logException(exception);
        }
    }

    public static void reportFloatingBallClick() {
        JSONObject data;
        try {
            data = new JSONObject();

            data.put("module_name", "sdkFeature");
            data.put("element_name", "floatingBall");

            // Several reports share the "ElementClick" event name and are told apart only by
            // module_name, page_name and element_name.
            AnalyticsClient.getInstance().trackEvent("ElementClick", data, SensorMode.V2_FCOUNT_ONLY);
        } catch (JSONException e) {
            SdkLog.logException(e);
        }
    }

    /**
     * Copies a key only when src has it, so missing fields stay absent in dst instead of being
     * written as empty values.
     */
    private static void copyIfPresent(JSONObject src, JSONObject dst, String key) throws JSONException {
        if (src.has(key)) {
            dst.put(key, src.opt(key));
        }
    }

    /**
     * Overwrites any earlier start, so calling this again restarts the game-duration timer.
     */
    public static void markGameLogoutStart() {
        try {
            timerStarts.put("GameLogout", android.os.SystemClock.elapsedRealtime());
        } catch (Exception e) {
            SdkLog.logException(e);
        }
    }

    public static void reportHeartbeat(int seq) {
        try {
            JSONObject data = new JSONObject();
            data.put("module_name", "sdkLogin");
            AnalyticsClient.getInstance().trackEvent("SdkHeartbeat", data, SensorMode.V2_FCOUNT_ONLY);
        } catch (JSONException e) {
            SdkLog.logException(e);
        }
    }

    /**
     * A null userId is never forwarded to the client; non-null values are passed through
     * unchanged.
     */
    public static void setUserId(String userId) {
        Log.w("[TrackHelper]", "setUserId: fcountObfId=" + userId);
        try {
            if (userId != null) {
                AnalyticsClient.getInstance().setUserId(userId, SensorMode.V2_FCOUNT_ONLY);
            }
        } catch (Exception e) {
            SdkLog.logException(e);
        }
    }

    /**
     * The logout timer is started before the payload is built, so it runs even if building the
     * launch event fails.
     */
    public static void reportGameLaunch() {
        markGameLogoutStart();

        JSONObject data;
        try {
            data = new JSONObject();

            data.put("module_name", "sdkLogin");
            data.put("process_name", "gameLaunch");
            // A fresh random UUID is generated on each call, so every launch event gets its own
            // process_id.
            data.put("process_id", generateUuid());
            AnalyticsClient.getInstance().trackEvent("ProcessStart", data, SensorMode.V2_FCOUNT_ONLY);
        } catch (JSONException exception) {
            SdkLog.logException(exception);
        }
    }

    /**
     * Only two event_type values are reported. "role_login_success" is sent as "roleLogin" and
     * "role_create_success" as "roleCreate"; any other value, a missing key or a null argument
     * sends nothing.
     */
    public static void reportGameRoleInfo(JSONObject roleInfoJson) {
        try {
            // The null fallback keeps a missing event_type as null, so neither equals check below
            // matches.
            String type = roleInfoJson == null ? null : roleInfoJson.optString("event_type", null);
            String legacyEvent = null;
            if ("role_login_success".equals(type)) {
                legacyEvent = "roleLogin";
            } else if ("role_create_success".equals(type)) {
                legacyEvent = "roleCreate";
            }
            if (legacyEvent != null) {
                JSONObject analyticsData = buildRoleInfo(roleInfoJson, legacyEvent);
                AnalyticsClient.getInstance().trackEvent("SdkGameRoleInfoReport", analyticsData, SensorMode.V2_FCOUNT_ONLY);
            }
        } catch (Throwable t) {
            // Throwable is caught here, not just JSONException, so even an Error raised while
            // reporting is logged instead of propagating to the caller.
            SdkLog.logException(t);
        }
    }

    /**
     * Reports the seconds since markGameLogoutStart, normally set by reportGameLaunch, and
     * consumes that start. A logout with no launch before it reports game_duration 0.
     */
    public static void reportGameLogout() {
        try {
            long duration = popElapsedSeconds("GameLogout");

            JSONObject data = new JSONObject();
            data.put("module_name", "sdkLogin");
            data.put("process_name", "gameLogout");
            data.put("game_duration", duration);
            AnalyticsClient.getInstance().trackEvent("GameLogout", data, SensorMode.V2_FCOUNT_ONLY);
        } catch (Exception e) {
            SdkLog.logException(e);
        }
    }

    /**
     * Pairs with markScreenTimeLogoutStart through the "ScreenTimeLogout" timer key, and reports 0
     * when no start was marked.
     */
    public static void reportScreenTimeLogout() {
        try {
            long duration = popElapsedSeconds("ScreenTimeLogout");

            JSONObject data = new JSONObject();
            data.put("module_name", "sdkLogin");
            data.put("process_name", "screenTimeLogout");
            data.put("duration", duration);
            AnalyticsClient.getInstance().trackEvent("ScreenTimeLogout", data, SensorMode.V2_FCOUNT_ONLY);
        } catch (Exception e) {
            SdkLog.logException(e);
        }
    }

    public static void markScreenTimeLogoutStart() {
        try {
            timerStarts.put("ScreenTimeLogout", android.os.SystemClock.elapsedRealtime());
        } catch (Exception e) {
            SdkLog.logException(e);
        }
    }

    public static void reportUnbindPhoneClick(String unbindType) {
        JSONObject data;
        try {
            data = new JSONObject();

            data.put("module_name", "sdkLogin");
            data.put("page_name", "accountSecurityPage");
            data.put("element_name", "unbindPhoneNumber");

            AnalyticsClient.getInstance().trackEvent("ElementClick", data, SensorMode.V2_FCOUNT_ONLY);
        } catch (JSONException e) {
            SdkLog.logException(e);
        }
    }

    /** The older events named by page (and action) belong to the retired sensors tracker: see EventTracker. */
    public static void trackEvent(String pageEvent) {
        EventTracker.track(pageEvent);
    }

    /**
     * The action is stored even when null, because a HashMap accepts null values.
     */
    public static void trackEvent(String pageEvent, String action) {
        HashMap<String, Object> props = new HashMap<>();
        props.put("action", action);
        EventTracker.track(pageEvent, props);
    }

    /**
     * Uses the same PageExposure event as the login page report, but with module_name
     * "sdkFeature".
     */
    public static void reportFeaturePageExposure(String pageName) {
        try {
            JSONObject data = new JSONObject();
            data.put("module_name", "sdkFeature");
            data.put("page_name", pageName);
            AnalyticsClient.getInstance().trackEvent("PageExposure", data, SensorMode.V2_FCOUNT_ONLY);
        } catch (JSONException e) {
            SdkLog.logException(e);
        }
    }

    public static void reportFeatureElementClick(String pageName, String elementName) {
        try {
            JSONObject data = new JSONObject();
            data.put("module_name", "sdkFeature");
            data.put("page_name", pageName);
            data.put("element_name", elementName);
            AnalyticsClient.getInstance().trackEvent("ElementClick", data, SensorMode.V2_FCOUNT_ONLY);
        } catch (JSONException e) {
            SdkLog.logException(e);
        }
    }

    public static void reportLoginElementClick(String elementName, String pageName, boolean isNewDevice) {
        try {
            JSONObject data = new JSONObject();
            data.put("module_name", "sdkLogin");
            data.put("page_name", pageName);
            data.put("element_name", elementName);
            AnalyticsClient.getInstance().trackEvent("ElementClick", data, SensorMode.V2_FCOUNT_ONLY);
        } catch (JSONException e) {
            SdkLog.logException(e);
        }
    }

    public static void reportLoginElementClickDefault(String elementName, String pageName) {
        reportLoginElementClick(elementName, pageName, true);
    }

    /**
     * The client gets the activity and is enabled before sdkInfo and the session config are passed
     * to it. A null sdkInfo or sessionConfig is skipped by the helpers, and one failure in this
     * block stops the remaining steps.
     */
    public static void startSession(Activity activity, JSONObject sdkInfo, TrackerBase.SessionConfig sessionConfig) {
        try {
            AnalyticsClient client = AnalyticsClient.getInstance();
            client.setActivity(activity);
            client.setEnabled(true);
            reportJsonEvent(sdkInfo);
            sendSessionConfig(sessionConfig);
        } catch (Exception e) {
            SdkLog.logException(e);
        }
    }

    /**
     * goods_category is added only when the activity has a record whose PayData carries a
     * PayParam. A null activity skips the lookup, and a null goodsId or goodsName removes that
     * key.
     */
    public static void reportPayMethodPageView(Activity activity, String goodsId, String goodsName) {
        try {
            ActivityApi record = (activity == null)
                    ? null
                    : ActivityRecordManager.getInstance().findRecord(activity);
            String goodsCategory = null;
            if (record != null) {
                PayData payData = record.getPayData();
                PayData.PayParam pm = payData == null ? null : payData.getPayParam();
                if (pm != null) {
                    goodsCategory = pm.goodsCategory;
                }
            }
            JSONObject data = new JSONObject();
            data.put("module_name", "sdkPayment");
            data.put("page_name", "payMethodSelectPage");
            if (goodsCategory != null)
                data.put("goods_category", goodsCategory);
            data.put("goods_id", goodsId);
            data.put("goods_name", goodsName);
            AnalyticsClient.getInstance().trackEvent("PayPageView", data, SensorMode.V2_FCOUNT_ONLY);
        } catch (JSONException e) {
            SdkLog.logException(e);
        }
    }

    /**
     * Sends nothing unless payData and its PayParam are both present; this event goes only to
     * EventTracker.
     */
    public static void reportConfirmPayGoodsInfo(PayData payData, boolean payRetention) {
        PayData.PayParam pm;
        if (payData != null && (pm = payData.getPayParam()) != null) {
            try {
                HashMap<String, Object> props = new HashMap<>();
                props.put("goods_type", pm.goodsCategory);
                props.put("has_pay_retention", payRetention);
                EventTracker.trackEvent("ConfirmPayGoodsInfo", props);
            } catch (Exception e) {
                SdkLog.logException(e);
            }
        }
    }

    /**
     * Sends the same goods details to two sinks under different key names. The AnalyticsClient
     * event uses goods_category, goods_id and goods_name, while the EventTracker map uses
     * goods_type, product_id and product_name.
     */
    public static void reportCloseGoodsInfoPage(PayData payData) {
        PayData.PayParam pm;
        if (payData != null && (pm = payData.getPayParam()) != null) {
            try {
                JSONObject data = new JSONObject();
                data.put("module_name", "sdkPayment");
                data.put("element_name", "closeGoodsInfoPage");
                data.put("page_name", "paymentMethodPage");
                data.put("goods_category", pm.goodsCategory);
                data.put("goods_id", pm.goodsId);
                data.put("goods_name", pm.goodsName);
                AnalyticsClient.getInstance().trackEvent("CloseGoodsInfoPage", data, SensorMode.V2_FCOUNT_ONLY);

                HashMap<String, Object> props = new HashMap<>();
                props.put("goods_type", pm.goodsCategory);
                props.put("product_id", pm.goodsId);
                props.put("product_name", pm.goodsName);
                EventTracker.trackEvent("CloseGoodsInfoPage", props);
            } catch (Exception e) {
                SdkLog.logException(e);
            }
        }
    }

    public static void reportShowPayRetentionPage(RetentionInfo retentionInfo) {
        reportPayRetention("ShowPayRetentionPage", retentionInfo);
    }

    public static void reportConfirmPayRetention(RetentionInfo retentionInfo) {
        reportPayRetention("ConfirmPayRetention", retentionInfo);
    }

    public static void reportCancelPayRetention(RetentionInfo retentionInfo) {
        reportPayRetention("CancelPayRetention", retentionInfo);
    }

    /**
     * Shared body of the three retention reports: eventName picks the event, and a null
     * retentionInfo sends nothing.
     */
    private static void reportPayRetention(String eventName, RetentionInfo retentionInfo) {
        if (retentionInfo == null) {
            return;
        }
        try {
            HashMap<String, Object> props = new HashMap<>();
            props.put("pay_retention_type", retentionInfo.retentionType);
            EventTracker.trackEvent(eventName, props);
        } catch (Exception e) {
            SdkLog.logException(e);
        }
    }

    /**
     * A null config is ignored, so callers such as startSession may pass one that is missing.
     */
    public static void sendSessionConfig(TrackerBase.SessionConfig sessionConfig) {
        if (sessionConfig == null) {
            return;
        }
        try {
            AnalyticsClient.getInstance().applySessionConfig(sessionConfig, SensorMode.V2_FCOUNT_ONLY);
        } catch (Exception e) {
            SdkLog.logException(e);
        }
    }

    public static void reportMuCoinRecharge(Activity activity, PayData payData) {
        if (payData == null) {
            return;
        }
        PayData.PayParam pm = payData.getPayParam();
        if (pm == null) {
            return;
        }

        try {
            int mumuBean = pm.coinCount;
            int mumuBeanGift = pm.freeCoinCount;
            // The activity name is concatenated from the paid and free coin counts, so 600 and 60
            // both appear in the text.
            String activityName = "充值" + mumuBean + "Mu币送" + mumuBeanGift + "Mu币";
            // Integer sum of paid and free coins, for example 600 + 60 = 660, sent as
            // total_coin_count.
            int totalCoinCount = mumuBean + mumuBeanGift;
            // Price strings are parsed as yuan with two decimals, for example "6" becomes 6.0, and
            // null, empty or unparsable text becomes 0.0.
            double sumRechargeAmount = parseAmountYuan(pm.price);
            String orderId = pm.orderId;
            String choiceId = pm.goodsId;

            JSONObject data = new JSONObject();
            data.put("module_name", "sdkPayment");
            data.put("element_name", "muCoinRecharge");
            data.put("page_name", "muCoinRechargePage");
            data.put("event_source", "sdk");
            data.put("order_id", orderId);
            data.put("activity_name", activityName);
            data.put("goods_category", "mumuCoin");
            data.put("total_coin_count", totalCoinCount);
            data.put("free_coin_count", mumuBeanGift);
            data.put("recharge_choice_id", choiceId);
            data.put("sum_recharge_amount", sumRechargeAmount);
            AnalyticsClient.getInstance().trackEvent("MuCoinRecharge", data, SensorMode.V2_FCOUNT_ONLY);
        } catch (JSONException e) {
            SdkLog.logException(e);
        }
    }

    /**
     * A payStatus of 2, a null payData or a missing PayParam sends nothing. Amounts in PayParam
     * and PayData are handled in cents and converted to yuan only when they are put into the
     * payload.
     */
    public static void reportInGamePaymentOrder(PayData payData, PayChannel confirmPayChannel, int payStatus, String goodsId, String goodsName) {
        if (payData == null || payStatus == 2) {
            return;
        }
        PayData.PayParam pm = payData.getPayParam();
        if (pm == null) {
            return;
        }

        try {
            int payType = payData.getPayType();
            CouponOrderResponse.CouponInfo coupon = payData.getCouponOrderInfo();
            int totalAmount = pm.amount;
            int giftCardAmount = payData.getGiftCardAmount();
            int accBalance = payData.getBalance();

            // A coupon counts only for payType 0, a channel other than SDKCOINPAY, and a coupon
            // with a non-zero par value.
            boolean isCouponUsed = payType == 0
                    && PayChannel.SDKCOINPAY != confirmPayChannel
                    && coupon != null
                    && coupon.getCouponPar() != 0;

            int discountAmount;
            int payableAmount;
            // The first matching case sets the discount. For a total of 1000 cents with payType 3
            // and a 1500 gift card, the discount is 1000 and 0 is payable. With payType 1 and a
            // balance of 300, the discount is 300 and 700 is payable. Otherwise the discount is 0
            // and the full total is payable.
            if (isCouponUsed) {
                discountAmount = coupon.getDeductPrice();
                payableAmount = coupon.getShouldPay();
            } else if (payType == 3 && giftCardAmount > 0) {
                discountAmount = Math.min(giftCardAmount, totalAmount);
                payableAmount = Math.max(0, totalAmount - discountAmount);
            } else if (payType == 1) {
                discountAmount = Math.min(accBalance, totalAmount);
                payableAmount = totalAmount - discountAmount;
            } else {
                discountAmount = 0;
                payableAmount = totalAmount;
            }

            // A balance that covers the whole amount is reported as a coin payment
            String payMethod = null;
            // With a total of 1000, a balance of 1200 reports SDKCOINPAY, while a balance of 300
            // falls back to the confirmed channel, or to no pay_method if that channel is null.
            if (payType == 1 && accBalance >= totalAmount) {
                payMethod = PayChannel.SDKCOINPAY.getName();
            } else if (confirmPayChannel != null) {
                payMethod = confirmPayChannel.getName();
            }

            boolean hasGiftCardSelected = payType == 3 && giftCardAmount > 0;

            JSONObject data = new JSONObject();
            data.put("module_name", "sdkPayment");
            data.put("element_name", "游戏商品点击确认支付");
            data.put("page_name", "inGamePaymentPage");
            data.put("event_source", "sdk");
            data.put("order_id", pm.orderId);
            data.put("goods_name", pm.goodsName);
            data.put("goods_category", pm.goodsCategory);
            // The original amount comes from the price string, while the discount and payable
            // amounts come from the cent values computed above.
            data.put("order_original_amount", parseAmountYuan(pm.price));
            data.put("discount_amount", centsToYuan(discountAmount));
            data.put("amount_payable", centsToYuan(payableAmount));
            data.put("is_coupon_used", isCouponUsed);
            data.put("has_selected_gift_card", hasGiftCardSelected);

            // user_coupon_id is taken from the used coupon, then overwritten when the payData
            // reports a selected coupon. That can set the id even when is_coupon_used is false,
            // for example for a coin-pay channel.
            String userCouponId = null;
            if (isCouponUsed) {
                userCouponId = coupon.getCouponId();
                data.put("coupon_amount", centsToYuan(coupon.getCouponPar()));
            }
            if (payData.isCouponSelected() && payData.getCouponOrderInfo() != null) {
                userCouponId = payData.getCouponOrderInfo().getCouponId();
            }
            if (userCouponId != null) {
                data.put("user_coupon_id", userCouponId);
            }

            if (payMethod != null) {
                data.put("pay_method", payMethod);
            }

            data.put("is_retention_page", payData.isRetentionPage());

            AnalyticsClient.getInstance().trackEvent("InGamePaymentOrder", data, SensorMode.V2_FCOUNT_ONLY);
        } catch (JSONException e) {
            SdkLog.logException(e);
        }
    }

    /**
     * Reports the outcome of a pay API call with a string error_code and message, adding gift-card
     * and discount details when the activity's record has PayData.
     */
    public static void reportPayApiCall(Activity activity, int payCode, String failureMessage, boolean payRetention) {
        String errorCode;
        String errorMsg;
        // Only payCode 1 maps to error_code "0", with a fixed message. Codes 2 and 3 use fixed
        // messages, while 0 and any unknown code use failureMessage; an unknown code also logs an
        // error.
        switch (payCode) {
            case 0:
                errorCode = "1";
                errorMsg = failureMessage;
                break;
            case 1:
                errorCode = "0";
                errorMsg = "支付成功";
                break;
            case 2:
                errorCode = "1";
                errorMsg = "用户没有点击确认支付按钮";
                break;
            case 3:
                errorCode = "1";
                errorMsg = "用户取消支付";
                break;
            default:
                errorCode = "1";
                errorMsg = failureMessage;
                SdkLog.logError("pay code not supported");
                break;
        }

        try {
            // A null activity skips the record lookup, which leaves hasPayPage false and drops the
            // gift-card and discount fields.
            ActivityApi record = (activity == null)
                    ? null
                    : ActivityRecordManager.getInstance().findRecord(activity);
            String lastGoodsCategory = null;
            boolean isGiftCardPay = false;
            boolean hasPayPage = false;
            if (record != null) {
                PayData payData = record.getPayData();
                if (payData != null) {
                    PayData.PayParam currentPm = payData.getPayParam();
                    if (currentPm != null) {
                        lastGoodsCategory = currentPm.goodsCategory;
                    }
                    isGiftCardPay = payData.getPayType() == 3 && payData.getGiftCardAmount() > 0;
                    // hasPayPage is set only when a PayData was found, so record is non-null in
                    // the block below.
                    hasPayPage = true;
                }
            }

            JSONObject data = new JSONObject();
            data.put("module_name", "sdkPayment");
            data.put("process_name", "payApiCall");
            data.put("error_code", errorCode);
            data.put("error_msg", errorMsg);

            if (hasPayPage) {
                data.put("has_selected_gift_card", isGiftCardPay);
            }

            // PayData is read from the record a second time, and a missing PayParam leaves
            // discount_amount out.
            if (hasPayPage) {
                PayData payData = record.getPayData();
                PayData.PayParam pm = payData == null ? null : payData.getPayParam();
                if (pm != null) {
                    int payType = payData.getPayType();
                    CouponOrderResponse.CouponInfo coupon = payData.getCouponOrderInfo();
                    int totalAmount = pm.amount;
                    int giftCardAmount = payData.getGiftCardAmount();
                    int accBalance = payData.getBalance();

                    int discountAmount = 0;
                    // The coupon check here also requires shouldPay + deductPrice to equal the
                    // total, and it takes the channel from payData.payChannel. For a total of
                    // 1000, a deduction of 200 with 800 due passes and reports 2.0, while 850 due
                    // fails and falls through to the gift-card and balance cases.
                    boolean isCouponUsed = payType == 0
                            && PayChannel.SDKCOINPAY != payData.payChannel
                            && coupon != null
                            && coupon.getCouponPar() != 0
                            && coupon.getShouldPay() + coupon.getDeductPrice() == totalAmount;
                    if (isCouponUsed) {
                        discountAmount = coupon.getDeductPrice();
                    } else if (payType == 3 && giftCardAmount > 0) {
                        discountAmount = Math.min(giftCardAmount, totalAmount);
                    } else if (payType == 1) {
                        discountAmount = Math.min(accBalance, totalAmount);
                    }
                    data.put("discount_amount", centsToYuan(discountAmount));
                }
            }

            if (lastGoodsCategory != null) {
                data.put("goods_category", lastGoodsCategory);
            }
            // is_retention_page comes from the argument here, whereas the order report reads it
            // from PayData.
            data.put("is_retention_page", payRetention);
            AnalyticsClient.getInstance().trackEvent("PayApiCall", data, SensorMode.V2_FCOUNT_ONLY);
        } catch (JSONException e) {
            SdkLog.logException(e);
        }
    }

    /**
     * Packs the role fields into JSON and routes them through reportGameRoleInfo. Nothing is sent
     * unless eventType is "role_login_success" or "role_create_success", and only the keys that
     * buildRoleInfo copies reach the event.
     */
    public static void reportRoleEvent(
        String eventType,
        String userId,
        String roleId,
        String roleName,
        long roleLevel,
        String serverId,
        String serverName,
        String roleType,
        String party,
        long powerNum,
        long vipLevel,
        long gameMoney
    ) {
        try {
            JSONObject data = new JSONObject();
            data.put("event_type", eventType);
            data.put("account_id", userId);
            data.put("role_id", roleId);
            data.put("role_name", roleName);
            data.put("role_level", roleLevel);
            data.put("server_id", serverId);
            data.put("server_name", serverName);
            data.put("role_type", roleType);
            data.put("party_name", party);
            data.put("power_num", powerNum);
            data.put("game_vip_level", vipLevel);
            data.put("game_money", gameMoney);
            reportGameRoleInfo(data);
        } catch (JSONException e) {
            SdkLog.logException(e);
        }
    }

    /**
     * Passes a caller-built JSON object to the client as it is; a null object is ignored.
     */
    public static void reportJsonEvent(JSONObject data) {
        if (data == null) {
            return;
        }
        try {
            AnalyticsClient.getInstance().reportJson(data, SensorMode.V2_FCOUNT_ONLY);
        } catch (Exception e) {
            SdkLog.logException(e);
        }
    }

    public static void reportWechatVerificationResult(boolean success, int errCode, String errMsg) {
        try {
            JSONObject data = new JSONObject();

            data.put("module_name", "sdkLogin");
            data.put("process_name", "obtainWechatVerificationCode");
            data.put("process_id", generateUuid());
            // On success error_code is always "0" and errCode is ignored. On failure the code is
            // sent as text, and error_msg is added only when errMsg is neither null nor empty.
            data.put("error_code", success ? "0" : String.valueOf(errCode));
            if (!success && !TextUtils.isEmpty(errMsg)) {
                data.put("error_msg", errMsg);
            }

            AnalyticsClient.getInstance().trackEvent("ProcessResult", data, SensorMode.V2_FCOUNT_ONLY);
        } catch (JSONException e) {
            SdkLog.logException(e);
        }
    }

    public static void reportFeedbackEntryClick(String channel, int deviceType, String location) {
        JSONObject data;
        try {
            data = new JSONObject();

            data.put("module_name", "sdkFeature");
            data.put("element_name", "feedBackEntry");
            // The channel argument is sent under the key entrance.
            data.put("entrance", channel);
            AnalyticsClient.getInstance().trackEvent("ElementClick", data, SensorMode.V2_FCOUNT_ONLY);
        } catch (JSONException exception) {
            SdkLog.logException(exception);
        }
    }

    /**
     * Divides cents by 100, rounding half up to two decimals, for example 1999 gives 19.99 and 5
     * gives 0.05. The result goes through its plain string form before becoming a double.
     */
    private static double centsToYuan(int amountCents) {
        BigDecimal yuan = new BigDecimal(amountCents)
                .divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP);
        return Double.parseDouble(yuan.toPlainString());
    }

    /**
     * Returns the string's value rounded half up to two places, for example "12.345" gives 12.35.
     * Null, empty or unparsable input returns 0.0, and the parse failure is logged.
     */
    private static double parseAmountYuan(String amountStr) {
        if (amountStr == null || amountStr.isEmpty()) {
            return 0.0;
        }
        try {
            // BigDecimal parses the text exactly, so rounding works on the written digits rather
            // than on a binary double approximation.
            return Double.parseDouble(new BigDecimal(amountStr).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
        } catch (NumberFormatException e) {
            SdkLog.logException(e);
            return 0.0;
        }
    }
}
