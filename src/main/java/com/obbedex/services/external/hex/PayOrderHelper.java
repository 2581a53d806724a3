/*
 * Builds payment orders from PayData in two steps: buildPayInfo copies the order fields and the
 * chosen coupon or gift card usage into PayDummyParams. toPayOrder turns those into PayParams,
 * attaching a coupon or gift card JSON array chosen by the dialog mode. createPayOrder chains both
 * and adds the server, role and notify URL. submitRebate reports the same discount to MumuApi, and
 * the remaining methods format amounts, expiry dates and gift card lists.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.activity.PayDummyActivity;
import com.obbedex.services.core.Const;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayOrderHelper {
    /**
     * A null payData or a null PayParam returns params holding only their defaults; otherwise
     * every order field is copied and the three result keys are fixed strings. Without a coupon,
     * couponId is null and deductPrice 0.
     */
    public static PayDummyActivity.PayDummyParams buildPayInfo(int payType, PayChannel payChannel, PayData payData) {
        PayDummyActivity.PayDummyParams params = new PayDummyActivity.PayDummyParams();

        PayData.PayParam payParam;
        if (payData != null) {
            payParam = payData.getPayParam();
        } else {
            payParam = null;
        }

        if (payData != null && payParam != null) {
            CouponOrderResponse.CouponInfo coupon = payData.getCouponOrderInfo();

            params.payChannel = payChannel;
            params.orderId = payParam.orderId;
            params.productName = payParam.productName;
            params.productDesc = payParam.productDesc;
            params.currency = payParam.currency;
            params.itemId = payParam.itemId;
            params.extra = payParam.extra;
            params.price = payParam.amount;
            params.serverId = payParam.serverId;
            params.roleId = payParam.roleId;
            params.resultCodeKey = "pay_result_code";
            params.resultMsgKey = "pay_result_msg";
            params.resultChannelKey = "pay_result_channel";
            params.couponId = (coupon != null ? coupon.getCouponId() : null);
            params.deductPrice = (coupon != null ? coupon.getDeductPrice() : 0);
            params.payType = payType;
            params.dialogType = payData.getPayMode();
            params.giftCardUsage = payData.getRebate();
        }

        return params;
    }

    public static PayParams toPayOrder(PayDummyActivity.PayDummyParams params) {
        PayParams payParams = new PayParams();
        // Set before the null check, so null params still give an order with a count of 1 and
        // nothing else.
        payParams.setCount(1);
        if (params != null) {
            final int payType = params.payType;
            final int dialogType = params.dialogType;

            payParams.setProductName(params.productName);
            payParams.setProductDesc(params.productDesc);
            payParams.setOrderId(params.orderId);
            payParams.setCurrency(params.currency);
            payParams.setPointLabel(getPointLabel(payType, dialogType));

            // SDK coin charges stop after the basic fields and the point label, so they never
            // carry coupons or gift cards.
            if (payType == Const.PayType.CHARGE_SDK_COIN) {
                return payParams;
            }

            // dialog type 0 carries a coupon, 3 carries gift cards
            if (dialogType == PayData.MODE_COUPON) {
                // Coupon mode sends a one-item array pairing the user coupon id with deductPrice
                // as its rebate; a null or empty id sends no coupons.
                final String couponId = params.couponId;
                if (couponId == null || couponId.isEmpty()) {
                    return payParams;
                }
                try {
                    JSONArray couponIds = new JSONArray();
                    JSONObject item = new JSONObject();
                    item.put("user_coupon_id", couponId);
                    item.put("coupon_rebate", params.deductPrice);
                    couponIds.put(item);
                    payParams.setCoupons(couponIds);
                } catch (Exception e) {
                    // A JSON failure is only printed, and the order goes on without coupons.
                    e.printStackTrace();
                }
            } else if (dialogType == PayData.MODE_GIFT_CARD) {
                List<GiftCardUsage> cardDataList = null;
                int totalRebate = 0;
                final GiftCardUsageResult usage = params.giftCardUsage;
                if (usage != null) {
                    cardDataList = usage.getGiftCardDataList();
                    totalRebate = usage.getTotalRebateInt();
                }
                // A null card list sends no gift cards, while an empty list sends an empty array.
                if (cardDataList == null) {
                    return payParams;
                }
                try {
                    JSONArray cardsJson = new JSONArray();
                    for (GiftCardUsage card : cardDataList) {
                        JSONObject item = new JSONObject();
                        item.put("card_no", card.getCardId());
                        item.put("rebate", card.getCardRebateInt());
                        cardsJson.put(item);
                    }
                    // The flag is true when price does not exceed the total rebate: price 600 with
                    // rebate 600 gives true, with rebate 500 false.
                    payParams.setGiftCards(cardsJson, params.price <= totalRebate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return payParams;
    }

    /**
     * Converts minor units to a decimal string. Dividing an int by 100 at scale 2 is exact, and
     * the pattern drops trailing zeros, so 1999 gives "19.99", 1050 gives "10.5" and 1000 gives
     * "10". The separator follows the default locale.
     */
    public static String formatAmount(int cents) {
        DecimalFormat df = new DecimalFormat("0.##");
        df.setMinimumFractionDigits(0);
        df.setMaximumFractionDigits(2);
        return df.format(new BigDecimal(cents).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP));
    }

    /**
     * Only SDK coin payments, by pay type or by dialog mode, get the "point" label; every other
     * order gets an empty one.
     */
    private static String getPointLabel(int payType, int dialogType) {
        if (payType == Const.PayType.CHARGE_SDK_COIN) {
            return "point";
        }
        if (dialogType == PayData.MODE_SDK_COIN) {
            return "point";
        } else {
            return "";
        }
    }

    /**
     * timestamp is in epoch milliseconds and is formatted in the device's default zone with
     * unpadded month and day and 24-hour time, followed by a fixed suffix.
     */
    public static String formatExpireDate(long timestamp) {
        DateFormat datetimeFormatter = new SimpleDateFormat("yyyy.M.d HH:mm", Locale.getDefault());
        datetimeFormatter.setTimeZone(TimeZone.getDefault());
        return datetimeFormatter.format(new Date(timestamp)) + " 到期";
    }

    /**
     * Returns null when payData, its usage result, the usage card list or the owned card list is
     * missing. Owned cards whose IDs appear in the usage list are kept in owned-list order, and
     * owned cards with a null ID are skipped; usage entries with no matching owned card add
     * nothing.
     */
    public static JSONArray buildGiftCardsJson(PayData payData) {
        if (payData == null) {
            return null;
        }

        final GiftCardUsageResult giftCardUsage = payData.getRebate();
        if (giftCardUsage == null) {
            return null;
        }

        final List<GiftCardUsage> cardDataList = giftCardUsage.getGiftCardDataList();
        if (cardDataList == null) {
            return null;
        }

        final List<GiftCard> myGiftCardList = payData.getGiftCards();
        if (myGiftCardList == null) {
            return null;
        }

        List<String> giftCardIDList = new ArrayList<>();
        for (GiftCardUsage giftCard : cardDataList) {
            String cardId = giftCard.getCardId();
            giftCardIDList.add(cardId);
        }
        List<GiftCard> useGiftCardList = new ArrayList<>(giftCardIDList.size());
        for (GiftCard card : myGiftCardList) {
            String cardId = card.getCardId();
            if (cardId != null && giftCardIDList.contains(cardId)) {
                useGiftCardList.add(card);
            }
        }

        return cardsToJson(useGiftCardList);
    }

    /**
     * Never returns null: null or empty input gives an empty array, and an exception partway keeps
     * the cards already added.
     */
    public static JSONArray cardsToJson(List<GiftCard> giftCards) {
        JSONArray cardsJson = new JSONArray();
        if (giftCards == null || giftCards.isEmpty()) {
            return cardsJson;
        }
        try {
            for (GiftCard card : giftCards) {
                JSONObject item = new JSONObject();
                item.put("card_no", card.getCardId());
                item.put("face_value_minor", card.getFaceValueMinor());
                item.put("balance_minor", card.getCardBalanceValue());
                item.put("valid_start_time", card.getValidStartTimeFormat());
                item.put("valid_end_time", card.getValidEndTimeFormat());
                cardsJson.put(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cardsJson;
    }

    /**
     * Returns without reporting when context, payData or its PayParam is null; otherwise it
     * reports in every dialog mode.
     */
    public static void submitRebate(Activity context, int payType, PayData payData) {
        if (context == null || payData == null) {
            return;
        }

        PayData.PayParam payParam = payData.getPayParam();
        if (payParam == null) {
            return;
        }

        String itemId = payParam.itemId;
        int price = payParam.amount;
        int dialogType = payData.getPayMode();

        // Outside coupon and gift card modes the report carries coupon id 0 and null gift cards. A
        // coupon id that is not an integer also leaves 0, and giftCards stays null in gift card
        // mode when buildGiftCardsJson finds an input missing.
        int couponUserId = 0;
        JSONArray giftCards = null;
        if (dialogType == PayData.MODE_COUPON) {
            final CouponOrderResponse.CouponInfo coupon = payData.getCouponOrderInfo();

            if (coupon != null) {
                final String couponId = coupon.getCouponId();

                if (couponId != null) {
                    try {
                        couponUserId = Integer.parseInt(couponId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (dialogType == PayData.MODE_GIFT_CARD) {
            giftCards = buildGiftCardsJson(payData);

        }
        // 调用api
        MumuApi.getInstance()
                .reportRebate(payType, itemId, price, couponUserId, giftCards, new com.obbedex.services.util.ResponseCallback<BaseResponse>(context) {
                    @Override
                    public void onError(int code, String message) {
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                    }
                });
    }

    /**
     * A null payData gives the order built from default params, with count 1 and no target; the
     * target is set only when a PayParam exists, after all other fields.
     */
    public static PayParams createPayOrder(int payType, PayChannel payChannel, PayData payData) {
        PayDummyActivity.PayDummyParams params = buildPayInfo(payType, payChannel, payData);
        PayParams payParams = toPayOrder(params);
        PayData.PayParam payParam = payData == null ? null : payData.getPayParam();
        if (payParam != null) {
            payParams.setOrderTarget(payParam.serverId, payParam.roleId, payParam.notifyUrl);
        }
        return payParams;
    }
}
