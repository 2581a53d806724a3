package com.obbedex.services.external.hex;

import android.content.Intent;
import android.text.TextUtils;

import com.obbedex.services.core.Const;
import com.obbedex.services.data.bean.LoginInfo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * One payment as the pay screens carry it: the game's order (PayParam, built from the launch
 * intent), the user it is paid for, the chosen pay mode (-1 unset, 0 coupon, 1 SDK coin, 2 none,
 * 3 gift card) with the coupon, gift cards or SDK coin it deducts, the pay channel, and the QR
 * code of a started QR payment.
 */
public class PayData {
    public static final int MODE_UNSET = -1;
    public static final int MODE_COUPON = 0;
    public static final int MODE_SDK_COIN = 1;
    public static final int MODE_NO_COUPON = 2;
    public static final int MODE_GIFT_CARD = 3;

    private final PayParam payParam;
    private PayParam mixPayParam;
    private final LoginInfo loginInfo;
    private final int payType;
    private final int sceneType;
    private int payMode = MODE_UNSET;
    private String payMethodKey;
    /** The pay channel chosen on the goods page. */
    public PayChannel payChannel;
    /** Set once a channel payment started; callbacks before that are ignored. */
    public boolean payStarted;
    /** The QR content of a started QR payment, shown again instead of creating a new order. */
    public String qrCodeUrl;

    private CouponOrderResponse.CouponInfo selectedCoupon;
    private CouponOrderResponse.CouponInfo availableCoupon;
    private List<GiftCard> giftCards = new ArrayList<>();
    private List<GiftCard> selectedGiftCards = new ArrayList<>();
    private GiftCardUsageResult rebate;
    private SdkCoinState sdkCoinState;
    private RetentionInfo payRetention;
    private final int coinBalance;

    public PayData(Intent intent) {
        loginInfo = SdkManager.getInstance().getActiveLogin();
        sceneType = SdkManager.getInstance().getSceneType();
        payParam = new PayParam();
        payType = intent == null ? Const.PayType.NEW_CONSUME : intent.getIntExtra("pay_type", Const.PayType.NEW_CONSUME);
        coinBalance = intent == null ? 0 : parseInt(intent.getStringExtra("coin_balance"));
        if (intent == null) {
            return;
        }
        String price = intent.getStringExtra("price");
        if (TextUtils.isEmpty(price)) {
            price = intent.getStringExtra("custom_recharge_amount");
        }
        payParam.orderId = intent.getStringExtra("app_order_id");
        payParam.productId = intent.getStringExtra("product_id");
        payParam.itemId = payParam.productId;
        payParam.goodsId = payParam.productId;
        payParam.productName = intent.getStringExtra("product_name");
        payParam.itemName = payParam.productName;
        payParam.goodsName = payParam.productName;
        payParam.productDesc = payParam.productName;
        payParam.goodsCategory = String.valueOf(payType);
        payParam.price = price;
        payParam.amount = toCents(price);
        payParam.totalAmount = payParam.amount;
        payParam.currency = "CNY";
        payParam.extra = intent.getStringExtra("custom_data");
        payParam.transInfo = payParam.extra;
        payParam.payload = payParam.extra;
        payParam.serverId = intent.getStringExtra("server_id");
        payParam.roleId = intent.getStringExtra("role_id");
        payParam.notifyUrl = intent.getStringExtra("callback_url");
        payParam.source = intent.getStringExtra("source");
        payParam.coinCount = intent.getIntExtra("pay_coin", 0);
        payParam.freeCoinCount = intent.getIntExtra("free_coin", 0);
        payParam.gameId = SdkManager.getAppId();
        if (loginInfo != null) {
            payParam.token = loginInfo.getToken();
            payParam.gameUid = loginInfo.getGameUid();
        }
    }

    /** Yuan text ("6", "6.5") to minor units; 0 when missing or not a number. */
    static int toCents(String price) {
        try {
            return new BigDecimal(price.trim()).movePointRight(2).intValue();
        } catch (Exception e) {
            return 0;
        }
    }

    private static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public PayParam getPayParam() {
        return payParam;
    }

    public PayParam getMixPayParam() {
        return mixPayParam;
    }

    public void resetMixPay() {
        mixPayParam = null;
    }

    public LoginInfo getLoginInfo() {
        return loginInfo;
    }

    /** The game sent an order with an id and a price. */
    public boolean isConfirmed() {
        return !TextUtils.isEmpty(payParam.orderId) && payParam.amount > 0;
    }

    public boolean isValid() {
        return isConfirmed() && !TextUtils.isEmpty(payParam.price);
    }

    /** In-app channels (Alipay app, WeChat H5) may pay this order. */
    public boolean isPayInAppAllowed() {
        return isValid();
    }

    /** Once a retention offer was shown, leaving again skips the offer. */
    public boolean isPayLocked() {
        return payRetention != null;
    }

    public boolean isRetentionPage() {
        return payRetention != null;
    }

    public void setPayRetention(RetentionInfo retention) {
        this.payRetention = retention;
    }

    /** The deduction the order carries: the pay mode (0 coupon, 1 SDK coin, 2 none, 3 gift card). */
    public int getPayMode() {
        return payMode;
    }

    public void setPayMode(int payMode) {
        this.payMode = payMode;
    }

    public int getPayType() {
        return payType;
    }

    public int getSceneType() {
        return sceneType;
    }

    /** What the pay mode deducts with: the coupon, the SDK coin or the gift-card usage; null for none. */
    public Object getDeduction() {
        switch (payMode) {
            case MODE_COUPON:
                return selectedCoupon;
            case MODE_SDK_COIN:
                return sdkCoinState;
            case MODE_GIFT_CARD:
                return rebate;
            default:
                return null;
        }
    }

    public boolean isDeductionAvailable() {
        switch (payMode) {
            case MODE_COUPON:
                return selectedCoupon != null && selectedCoupon.getDeductPrice() > 0;
            case MODE_SDK_COIN:
                return getSdkCoinUsed() > 0;
            case MODE_GIFT_CARD:
                return isGiftCardDeductible();
            default:
                return false;
        }
    }

    public String getPayMethodKey() {
        return payMethodKey;
    }

    public void setPayMethodKey(String payMethodKey) {
        this.payMethodKey = payMethodKey;
    }

    public void setPayMethod(PayChannel channel) {
        this.payChannel = channel;
    }

    public void setQrCodeUrl(String url) {
        this.qrCodeUrl = url;
    }

    public boolean hasCachedUrl() {
        return !TextUtils.isEmpty(qrCodeUrl);
    }

    /** The payment is over: a new payment starts with a new order. */
    public void clear() {
        payStarted = false;
        qrCodeUrl = null;
    }

    // ---- coupon ----

    public CouponOrderResponse.CouponInfo getSelectedCoupon() {
        return selectedCoupon;
    }

    public void setSelectedCoupon(CouponOrderResponse.CouponInfo coupon) {
        this.selectedCoupon = coupon;
    }

    /** The best coupon the server found for this order; it stays when the user deselects. */
    public void setAvailableCoupon(CouponOrderResponse.CouponInfo coupon) {
        this.availableCoupon = coupon;
    }

    public CouponOrderResponse.CouponInfo getPreviousCoupon() {
        return availableCoupon;
    }

    public CouponOrderResponse.CouponInfo getCouponOrderInfo() {
        return selectedCoupon;
    }

    public boolean hasCouponSelected() {
        return selectedCoupon != null;
    }

    public boolean isCouponSelected() {
        return payMode == MODE_COUPON && selectedCoupon != null;
    }

    public boolean isCouponVisible() {
        return availableCoupon != null;
    }

    public int getCouponTotal() {
        return availableCoupon == null ? 0 : availableCoupon.getDeductPrice();
    }

    public void resetCoupon() {
        selectedCoupon = null;
    }

    // ---- gift cards ----

    /** The user's cards for this order, as the server listed them; the selection starts empty. */
    public void setGiftCards(GiftCardList list) {
        giftCards = list == null ? new ArrayList<GiftCard>() : new ArrayList<GiftCard>(list.getGiftCards());
        selectedGiftCards = new ArrayList<>();
        rebate = null;
    }

    /** The cards the user picked. */
    public void setGiftCards(List<GiftCard> selected) {
        selectedGiftCards = selected == null ? new ArrayList<GiftCard>() : new ArrayList<GiftCard>(selected);
        if (selectedGiftCards.isEmpty()) {
            rebate = null;
        }
    }

    public List<GiftCard> getGiftCards() {
        return giftCards;
    }

    /** The server's answer for the picked cards: the rebate of each card and in all. */
    public void setRebate(GiftCardUsageResult rebate) {
        this.rebate = rebate;
    }

    public GiftCardUsageResult getRebate() {
        return rebate;
    }

    public boolean hasGiftCardSelected() {
        return !selectedGiftCards.isEmpty();
    }

    public boolean isGiftCardVisible() {
        return !giftCards.isEmpty();
    }

    public boolean isGiftCardSelectable() {
        return !giftCards.isEmpty() && payParam.totalAmount > 0;
    }

    public boolean isGiftCardDeductible() {
        return hasGiftCardSelected() && rebate != null && rebate.getTotalRebateInt() > 0;
    }

    /** What all the user's cards could take off this order. */
    public int getGiftCardTotal() {
        int sum = 0;
        for (GiftCard card : giftCards) {
            sum += card.getCardBalanceValue();
        }
        return Math.min(sum, payParam.totalAmount);
    }

    /** What the picked cards take off this order. */
    public int getGiftCardUsed() {
        return hasGiftCardSelected() && rebate != null ? rebate.getTotalRebateInt() : 0;
    }

    public int getGiftCardAmount() {
        return getGiftCardUsed();
    }

    // ---- SDK coin ----

    public void setSdkCoinState(SdkCoinState state) {
        this.sdkCoinState = state;
    }

    /** 1 enough, 2 not enough, 3 no coin; 3 before the state is known. */
    public int getSdkCoinState() {
        return sdkCoinState == null ? 3 : sdkCoinState.getState();
    }

    public boolean isSdkCoinVisible() {
        return sdkCoinState != null && sdkCoinState.isAvailable();
    }

    /** The coin this order would use: the balance, at most the order's amount. */
    public int getSdkCoinUsed() {
        return Math.min(getBalance(), payParam.amount);
    }

    public int getBalance() {
        return sdkCoinState != null ? sdkCoinState.getCoinBalance() : coinBalance;
    }

    /**
     * The game's order: ids, names, price as text (yuan) and in minor units, and pass-through data.
     */
    public static class PayParam implements Serializable {
        public String orderId;
        /** Price in minor units (fen). */
        public int amount;
        public int totalAmount;
        /** Price as the game gave it, in yuan ("6.00"). */
        public String price;
        public String currency;
        public String productId;
        public String productName;
        public String productDesc;
        public String itemId;
        public String itemName;
        public String goodsId;
        public String goodsName;
        public String goodsCategory;
        public String extra;
        public String transInfo;
        public String payload;
        public String gameId;
        public String serverId;
        public String roleId;
        public String notifyUrl;
        public String gameUid;
        public String token;
        public String source;
        /** Shown instead of the plain success text when set. */
        public String message;
        public int coinCount;
        public int freeCoinCount;
    }
}
