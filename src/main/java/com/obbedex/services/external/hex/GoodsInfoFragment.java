/*
 * Shows a goods checkout page inside the payment flow: it loads the payment config for the order,
 * fills a fixed set of pay-method rows, loads coupons and gift cards, and lets the user pick a
 * deduction mode (coupon, gift card, SDK coin or none) before confirming. Shared state lives in
 * the PayData returned by getPayData, which holds the pay mode, method key, coupon, gift cards and
 * coin state; each selection writes there, and refreshPayUI then redraws the radios, deduction
 * notes and total from it. onCreateView reads arguments, binds views and starts loadPayMethods.
 * Its success callback binds the method rows and the confirm button, then CouponActions and
 * GiftCardActions fetch their data and call updatePayMode or refreshPayUI. Confirming runs a
 * verifier and then doPay, which routes to the coin page, a cloud phone page, PayDummyActivity or
 * a QR code page; results return through onActivityResult and onPayResult, while closing goes
 * through cancelPayment.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.activity.PayDummyActivity;
import com.obbedex.services.cloudphone.CloudPhoneChannel;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.usercenter.coupon.CouponPageFactory;
import com.obbedex.services.usercenter.sdkcoinview.PayMethodView;
import com.obbedex.services.util.ResponseCallback;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.NewTitleBarView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 商品信息页
 */
public class GoodsInfoFragment extends BaseFragment implements FragmentBackHandler {

    private static final String TAG = "GoodsInfoFragment";
    /**
     * Bundle keys written by newInstance and read back in readArguments.
     */
    private static final String EXTRA_LOGIN_INFO = "extra_login_info";
    private static final String PAY_TYPE = "PAY_TYPE";

    /**
     * Purchase kinds held in payType: BUY_STONE shows the deduction rows and allows coupons and
     * gift cards, while BUY_COIN hides them, drops any coupon in launchPayDummy and sends verify
     * code 2.
     */
    private static final int BUY_STONE = 1;
    private static final int BUY_COIN = 2;

    /**
     * Deduction modes stored as PayData's pay mode; refreshPayUI draws one radio per mode, treats
     * -1 as no mode and closes the page as canceled.
     */
    private static final int MODE_COUPON = 0;
    private static final int MODE_SDK_COIN = 1;
    private static final int MODE_NO_COUPON = 2;
    private static final int MODE_GIFT_CARD = 3;

    /**
     * Results of updateSdkCoinState.
     */
    private static final int COIN_STATE_ENOUGH = 1;
    /**
     * getCoinStateText maps each of these three states to a string; any other value gives an empty
     * string.
     */
    private static final int COIN_STATE_NOT_ENOUGH = 2;
    private static final int COIN_STATE_NO_COIN = 3;

    /**
     * Request codes that onActivityResult checks; here only REQ_PAY is passed when starting
     * PayDummyActivity.
     */
    private static final int REQ_PAY = 1;
    private static final int REQ_COUPON = 2;
    private static final int REQ_GIFT_CARD = 3;

    /**
     * Extra names the launched pay activity is told to return its code, message and channel under;
     * onActivityResult reads the same keys.
     */
    private static final String RESP_CODE = "pay_result_code";
    private static final String RESP_MSG = "pay_result_msg";
    private static final String RESP_PAY_CHANNEL = "pay_result_channel";

    /**
     * Result codes that onPayResult switches on; any other value, such as the -1 default from
     * onActivityResult when the code extra is missing, is only logged.
     */
    private static final int PAY_RESULT_FAILED = 0;
    private static final int PAY_RESULT_SUCCESS = 1;
    private static final int PAY_RESULT_PAYING = 2;
    private static final int PAY_RESULT_CANCELED = 3;

    private View rootView;
    /**
     * Read from the arguments and defaults to BUY_STONE; it decides which deduction rows show, the
     * verify code and which result page follows success.
     */
    private int payType;
    private LoginInfo loginInfo;
    private View goodsInfoContainer;
    private String itemName;
    private String priceText;
    /**
     * Taken from PayParam.amount in readArguments; it is compared with the coin balance and
     * reduced by deductions to get the shown total.
     */
    private int orderAmount;
    private LoadingView loadingView;
    private View retryView;
    private View emptyPayMethodsView;
    private LinearLayout payMethodsContainer;
    /**
     * Set only by PayMethodClickListener; the confirm button does nothing while it is null, and
     * continueMixPay pays with it.
     */
    private PayChannel selectedChannel;
    /**
     * Copied from PayData in readArguments; when true, cancelPayment skips the retention query and
     * cancels at once, and the flag goes into confirm and pay-result tracking.
     */
    private boolean payLocked;

    private View couponContainer;
    private TextView couponNotify;
    private ImageView couponRadio;
    private ViewGroup nothingContainer;
    private ImageView nothingRadio;
    private ViewGroup sdkCoinContainer;
    private ImageView sdkCoinRadio;
    private TextView sdkCoinDescView;
    private TextView sdkCoinDeductView;
    private View giftCardContainer;
    private ImageView giftCardRadio;

    private TextView giftCardNotify;
    private TextView totalPriceView;

    /**
     * Inner helpers so they can reach this fragment's PayData and views; both are created with the
     * fragment, so they exist before any network callback arrives.
     */
    private final CouponActions couponActions = new CouponActions();
    private final GiftCardActions giftCardActions = new GiftCardActions();

    /**
     * 创建商品信息页
     */
    public static GoodsInfoFragment newInstance(LoginInfo loginInfo, int payType) {
        // Stores payType and LoginInfo in the arguments bundle; readArguments reads them back and
        // falls back to the active login when the LoginInfo is missing or of another type.
        GoodsInfoFragment fragment = new GoodsInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(PAY_TYPE, payType);
        bundle.putSerializable(EXTRA_LOGIN_INFO, loginInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Finds views by resource name through ResourceUtil and wires listeners. It reads itemName,
     * priceText and loginInfo, so readArguments must run first. The title bar back button goes
     * straight to cancelPayment, without the confirm dialog that onBackPressed shows.
     */
    private void bindViews(View view) {
        if (view == null) {
            return;
        }
        goodsInfoContainer = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_goods_info_container"));
        couponContainer = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_coupon_container"));
        couponRadio = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_pay_mode_coupon_radio"));
        View couponExtraLayout = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_pay_coupon_extra_Layout"));
        couponNotify = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_pay_coupon_notify"));

        giftCardContainer = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_gift_card_container"));
        giftCardRadio = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_pay_mode_gift_card_radio"));
        View giftCardExtraLayout = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_pay_gift_card_extra_layout"));
        giftCardNotify = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_pay_gift_card_notify"));

        sdkCoinContainer = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_coin_container"));
        sdkCoinRadio = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_pay_mode_sdk_coin_radio"));
        sdkCoinDescView = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_total_sdk_coin_des"));
        sdkCoinDeductView = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_total_sdk_coin_deduct"));
        nothingContainer = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_nothing_container"));
        nothingRadio = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_pay_mode_nothing_radio"));
        payMethodsContainer = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_pay_methods_container"));
        totalPriceView = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_total_price"));

        NewTitleBarView titleBarView = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_title_bar_view"));
        titleBarView.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelPayment();
            }
        });

        TextView userId = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_pay_user_id"));
        if (userId != null && loginInfo != null) {
            userId.setText(getString(ResourceUtil.getResourceId("string", "mumu_sdk_user_center_id_goods_info_page"), loginInfo.getUid()));
        }

        TextView itemNameView = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_pay_item_name"));
        itemNameView.setText(itemName);
        TextView priceView = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_pay_price"));
        priceView.setText(getString(ResourceUtil.getResourceId("string", "mumu_sdk_pay_price_formal"), priceText));

        // One listener serves all four deduction rows; it chooses the mode from the clicked view's
        // id, and selectPayMode stores it and redraws.
        View.OnClickListener selectPayModeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == ResourceUtil.getResourceId("id", "mumu_sdk_coupon_container")) {
                    selectPayMode(MODE_COUPON);
                } else if (id == ResourceUtil.getResourceId("id", "mumu_sdk_gift_card_container")) {
                    selectPayMode(MODE_GIFT_CARD);
                } else if (id == ResourceUtil.getResourceId("id", "mumu_sdk_coin_container")) {
                    selectPayMode(MODE_SDK_COIN);
                } else if (id == ResourceUtil.getResourceId("id", "mumu_sdk_nothing_container")) {
                    selectPayMode(MODE_NO_COUPON);
                }
            }
        };
        couponContainer.setOnClickListener(selectPayModeListener);
        giftCardContainer.setOnClickListener(selectPayModeListener);
        sdkCoinContainer.setOnClickListener(selectPayModeListener);
        nothingContainer.setOnClickListener(selectPayModeListener);
        // The area beside the coupon row opens the coupon list; BUY_COIN orders ignore the tap
        // because coupons never apply to them.
        couponExtraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (payType == BUY_COIN) {
                    return;
                }
                EventTracker.track("payment_coupon");

                couponActions.openCouponPage();
            }
        });

        // Same rule for gift cards: BUY_COIN ignores the tap, other orders open the gift card
        // page.
        giftCardExtraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payType == BUY_COIN) {
                    return;
                }
                giftCardActions.openGiftCardPage();
            }
        });
    }

    /**
     * Draws a deduction note in either the selected look (bold, tip colour, confirmed amount) or
     * the unselected look (normal weight, muted colour, expected amount). For example, coupon mode
     * selected with confirmDeduct 0 and exceptDeduct 500 shows the unselected text with 500, so
     * the row still shows what could be saved.
     */
    private void updateDeductView(TextView view, int confirmDeduct, int exceptDeduct, boolean isSelected) {
        boolean showSelected = isSelected;
        if (isSelected && (confirmDeduct <= 0 && exceptDeduct >0)) {
            // 选中但没有抵扣时，改为未选择态、使用期望数据展示
            showSelected = false;
        }

        Resources resources = getResources();
        int padding = resources.getDimensionPixelSize(ResourceUtil.getResourceId("dimen", "mumu_sdk_pay_notify_view_padding"));
        view.setPaddingRelative(padding, 0, padding, 0);
        view.setSelected(showSelected);

        int textResId = ResourceUtil.getResourceId("string", showSelected? "mumu_sdk_pay_deduct_price_selected" : "mumu_sdk_pay_deduct_price_unselected");
        int price = showSelected? confirmDeduct : exceptDeduct;
        view.setText(String.format(getString(textResId), PayOrderHelper.formatAmount(price)));

        int textSizeResId = ResourceUtil.getResourceId("dimen", showSelected? "mumu_sdk_pay_mode_selected_text_size" : "mumu_sdk_pay_mode_unselected_text_size");
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(textSizeResId));
        int textColorResId = ResourceUtil.getResourceId("color", showSelected? "mumu_sdk_global_tips" : "mumu_sdk_pay_notify_unselected_text_color");
        view.setTextColor(resources.getColor(textColorResId));
        int style = showSelected? Typeface.BOLD : Typeface.NORMAL;
        view.setTypeface(null, style);

        // Visibility follows isSelected, not showSelected, so the coin note stays visible whenever
        // coin mode is chosen, even when it is drawn in the unselected look.
        if (view == sdkCoinDeductView) {
            // SDK币抵扣仅在选中时显示
            view.setVisibility(isSelected? View.VISIBLE:View.GONE);
        }
    }

    /**
     * Derives the coin state from the config's balance and whether coin payment is enabled, then
     * stores both in PayData; without PayData nothing is stored.
     */
    private void updateSdkCoinState(PaymentConfig config) {
        if (config == null) {
            return;
        }

        // orderAmount must already be set by readArguments; if it stayed 0, every positive balance
        // would map to ENOUGH.
        PayData payData = getPayData();
        int coinBalance = config.coinBalance;
        // Maps the balance to a coin state: zero gives 3 (no coin), below orderAmount gives 2 (not
        // enough), otherwise 1 (enough). With orderAmount 600, a balance of 250 gives 2 and a
        // balance of 600 gives 1.
        int state = coinBalance == 0 ? COIN_STATE_NO_COIN : coinBalance < orderAmount ? COIN_STATE_NOT_ENOUGH : COIN_STATE_ENOUGH;

        // Coin payment counts as available only if an enabled config item has the key
        // payment_sdk_coin; a null or empty item list leaves it false.
        boolean isSdkCoinAvailable = false;
        List<PaymentConfig.PaymentItem> items = config.items;
        if (items != null && !items.isEmpty()) {
            for (PaymentConfig.PaymentItem item : items) {
                if (item.enabled && "payment_sdk_coin".equals(item.key)) {
                    isSdkCoinAvailable = true;
                    break;
                }
            }
        }

        if (payData != null) {
            SdkCoinState sdkCoinState = new SdkCoinState(coinBalance, state, isSdkCoinAvailable);
            payData.setSdkCoinState(sdkCoinState);
        }
    }

    /**
     * Pays with a given channel; continueMixPay uses it. For ALIAPPPAY and WEIXINH5PAY it prefers
     * the cloud phone page, then PayDummyActivity, and it falls through to the QR page when a
     * deductible gift card is used.
     */
    private void payWithChannel(PayChannel channel) {
        switch (channel) {
            case ALIAPPPAY:
            case WEIXINH5PAY:
                PayData data = getPayData();
                // canPayInApp already returns false for a deductible gift card, so this branch
                // opens the cloud phone page only when the channel is bound and no gift card
                // deduction applies.
                if (canPayInApp(channel, data)) {
                    ActivityApi activityApi = getBaseActivityApi();
                    activityApi.showFragment(CloudPhonePayFragment.newInstance(loginInfo, Const.toLocalChannel(channel), payType, orderAmount), mAc);
                    return;
                }
                // A deductible gift card pays by QR code, as in doPay: falls through to that page.
                if (data == null || data.getPayMode() != MODE_GIFT_CARD || !data.isGiftCardDeductible()) {
                    launchPayDummy(this, REQ_PAY, channel, RESP_CODE, RESP_MSG, RESP_PAY_CHANNEL);
                    break;
                }

            case ALISUPERQRPAY:
            case WEIXINQRPAY:
                getBaseActivityApi().showFragment(PayQrCodeFragment.newInstance(loginInfo, Const.toLocalChannel(channel), payType, orderAmount), mAc);
                break;
        }
    }

    /**
     * Handles the retention query result. When retention is needed, it adds the retention page on
     * top, so this page stays underneath, and passes this class name along. Otherwise it ends the
     * payment as canceled.
     */
    private void handlePayRetention(RetentionInfo retention) {
        if (retention != null && retention.needPayRetention()) {
            Fragment fragment = PayRetentionFragment.newInstance(retention, loginInfo, payType, orderAmount, GoodsInfoFragment.class.getName());
            getBaseActivityApi().addFragment(fragment, mAc);
        } else {
            notifyPayCanceled();
        }
    }

    /**
     * 选中的渠道
     */
    private void selectPayMethod(String payMethodKey) {
        // Does nothing for an empty key or an empty container. It simulates a click on the first
        // row whose key matches, so PayMethodClickListener updates the selection exactly as a user
        // tap would; a key with no matching row leaves no method selected. Every child is cast to
        // PayMethodView, so the container must hold only those.
        if (TextUtils.isEmpty(payMethodKey) || payMethodsContainer == null || payMethodsContainer.getChildCount() <= 0) {
            return;
        }

        for (int i = 0; i < payMethodsContainer.getChildCount(); i++) {
            PayMethodView payMethodView = (PayMethodView) payMethodsContainer.getChildAt(i);
            if (TextUtils.equals(payMethodKey, payMethodView.getPayMethodKey())) {
                payMethodView.performClick();
                break;
            }
        }
    }

    /**
     * True only when the cloud phone channel is bound, the channel is ALIAPPPAY or WEIXINH5PAY,
     * and no deductible gift card is in use; a null PayData counts as no gift card.
     */
    private boolean canPayInApp(PayChannel channel, PayData data) {
        if (!CloudPhoneChannel.getInstance().isBound()) {
            return false;
        }
        if (channel == PayChannel.ALIAPPPAY || channel == PayChannel.WEIXINH5PAY) {
            return data == null || data.getPayMode() != MODE_GIFT_CARD || !data.isGiftCardDeductible();
        }
        return false;
    }

    /**
     * Stores the mode, then redraws; with no PayData the redraw finds no mode and closes the page
     * as canceled.
     */
    private void selectPayMode(int payMode) {
        PayData payData = getPayData();
        if (payData != null) {
            payData.setPayMode(payMode);
        }
        refreshPayUI();
    }

    /**
     * Fills the pay-method rows from the config. A null config or an empty item list shows the
     * empty view and leaves the confirm button without a listener. Otherwise it records the coin
     * state, binds the confirm button, keeps items that are supported and enabled, and maps each
     * known key to a channel in the next free row.
     */
    private void bindPayMethods(PaymentConfig config) {
        if (config == null) {
            showEmptyPayMethods();
            return;
        }
        List<PaymentConfig.PaymentItem> items = config.items;
        if (items == null || items.isEmpty()) {
            showEmptyPayMethods();
            return ;
        }

        updateSdkCoinState(config);

        bindConfirmButton();

        // Filters by SUPPORTED_PAY_METHOD and enabled; the key chain below still skips any key it
        // has no channel for.
        List<PaymentConfig.PaymentItem> payMethodItems = new ArrayList<>();
        for (PaymentConfig.PaymentItem item : items) {
            if (PaymentConfig.PaymentItem.SUPPORTED_PAY_METHOD.contains(item.key)
                    && item.enabled) {
                payMethodItems.add(item);
            }
        }
        hideResultViews();
        View contentView;
        if (payMethodItems.size() == 0) {
            contentView = emptyPayMethodsView;
        } else {
            // The rows are pre-built children of the container. All are first made INVISIBLE, at
            // most that many items can be shown, and any extra items are dropped.
            int supportPayMethodCount = payMethodsContainer.getChildCount();
            for (int i = 0; i < supportPayMethodCount; i++) {
                payMethodsContainer.getChildAt(i).setVisibility(View.INVISIBLE);
            }
            int index = 0;
            for (PaymentConfig.PaymentItem item : payMethodItems) {
                if (index >= supportPayMethodCount) {
                    break;
                }
                PayMethodView payMethodView = (PayMethodView) payMethodsContainer.getChildAt(index);
                payMethodView.setVisibility(View.VISIBLE);
                ImageView icon = payMethodView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_pay_methods_icon"));
                TextView name = payMethodView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_pay_methods_name"));
                payMethodView.loadIcon(item.label);

                if ("payment_alipay_app".equals(item.key)) {
                    payMethodView.setPayMethodKey(item.key);
                    icon.setImageResource(ResourceUtil.getResourceId("drawable", "mumu_sdk_icon_pay_alipay"));
                    name.setText(item.name);
                    payMethodView.setOnClickListener(new PayMethodClickListener(PayChannel.ALIAPPPAY, item.key));
                } else if ("payment_alipay_qrcode".equals(item.key)) {
                    payMethodView.setPayMethodKey(item.key);
                    icon.setImageResource(ResourceUtil.getResourceId("drawable", "mumu_sdk_icon_pay_alipay"));
                    name.setText(item.name);
                    payMethodView.setOnClickListener(new PayMethodClickListener(PayChannel.ALISUPERQRPAY, item.key));
                } else if ("payment_weixin_qrcode".equals(item.key)) {
                    payMethodView.setPayMethodKey(item.key);
                    icon.setImageResource(ResourceUtil.getResourceId("drawable", "mumu_sdk_icon_pay_wechat"));
                    name.setText(item.name);
                    payMethodView.setOnClickListener(new PayMethodClickListener(PayChannel.WEIXINQRPAY, item.key));
                } else if ("payment_weixin_h5".equals(item.key)) {
                    payMethodView.setPayMethodKey(item.key);
                    icon.setImageResource(ResourceUtil.getResourceId("drawable", "mumu_sdk_icon_pay_wechat"));
                    name.setText(item.name);
                    payMethodView.setOnClickListener(new PayMethodClickListener(PayChannel.WEIXINH5PAY, item.key));
                } else {
                    // A key outside the four handled ones is skipped without using a row, so rows
                    // stay packed: items payment_alipay_app, an unhandled key, then
                    // payment_weixin_qrcode fill rows 0 and 1.
                    continue;
                }
                payMethodView.setVisibility(View.VISIBLE);
                index++;
            }
            // Unused rows become GONE only when at least one row was filled; with none filled they
            // stay INVISIBLE and the empty view is shown instead.
            if (index < supportPayMethodCount && index > 0) {
                for (int i = index; i < supportPayMethodCount; i++) {
                    payMethodsContainer.getChildAt(i).setVisibility(View.GONE);
                }
            }

            // A method key stored earlier in PayData wins over the config default, so the user's
            // choice survives a reload such as a retry.
            contentView = index == 0? emptyPayMethodsView : goodsInfoContainer;
            String defaultChoice = config.defaultChoice;
            PayData payData = getPayData();
            if (payData != null && !TextUtils.isEmpty(payData.getPayMethodKey())) {
                defaultChoice = payData.getPayMethodKey();
            }
            selectPayMethod(defaultChoice);
        }
        contentView.setVisibility(View.VISIBLE);

    }

    /**
     * Reports tracking, then routes by deduction mode first and channel second. Coin mode opens
     * the coin page for any channel when the state is ENOUGH or NOT_ENOUGH; NO_COIN or an unset
     * state cancels. Other modes choose the page from the channel. PayData is used without a null
     * check, so it must exist when this runs.
     */
    private void doPay(PayChannel channel) {
        PayData payData = getPayData();
        if (payType == BUY_COIN){
            TrackHelper.reportMuCoinRecharge(mAc, payData);
        }
        TrackHelper.reportInGamePaymentOrder(payData, channel, payType, String.valueOf(payData.getSceneType()), getCoinStateText());

        //优先根据选择进行支付方式转换
        Fragment fragment;
        int choice = payData.getPayMode();
        if (choice == MODE_SDK_COIN) {
            int state = payData.getSdkCoinState();
            if (state != COIN_STATE_ENOUGH && state != COIN_STATE_NOT_ENOUGH) {
                SdkLog.logWarn(TAG, "doPay: sdk coin mode state error");
                closePay(PayResult.CANCELED);
                return;
            }
            fragment = CoinPayFragment.newInstance(loginInfo, payType);
            entry(fragment, true);
            return;
        }

        switch (channel) {
            case ALIAPPPAY:
            case WEIXINH5PAY:
                if (choice == MODE_GIFT_CARD && payData.isGiftCardDeductible()) {
                    // 礼品卡抵扣时走扫码支付
                    break;
                }
                // Reached only without a deductible gift card: a bound cloud phone opens its own
                // page, otherwise PayDummyActivity handles the app payment.
                if (canPayInApp(channel, payData)) {
                    entry(CloudPhonePayFragment.newInstance(loginInfo, Const.toLocalChannel(channel), payType, orderAmount));
                    return;
                }
                launchPayDummy(this, REQ_PAY, channel, RESP_CODE, RESP_MSG, RESP_PAY_CHANNEL);
                return;
            case ALISUPERQRPAY:
            case WEIXINQRPAY:
                break;
            // Any other channel leaves this method without opening a page.
            default:
                return;
        }
        // QR channels, and app channels with a deductible gift card, end on the QR code page.
        entry(PayQrCodeFragment.newInstance(loginInfo, Const.toLocalChannel(channel), payType, orderAmount));
    }

    /**
     * True only in coin mode when the current user's cached info exists and shows no payment
     * password; a missing cached user means no guide.
     */
    private boolean shouldGuideSetPsw(int payMode) {
        if (payMode == MODE_SDK_COIN) {
            CachedUserInfo userInfo = SdkManager.getInstance().findCachedUser(SdkManager.getInstance().getUid());
            if (userInfo != null && !userInfo.isSetPayPsw()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resets every PayMethodView row so only the row tapped next stays selected; children of any
     * other type are skipped.
     */
    private void clearPayMethodSelection() {
        int childCount = payMethodsContainer.getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View view = payMethodsContainer.getChildAt(i);
                if (view instanceof PayMethodView) {
                    ((PayMethodView) view).setUnselected();
                }
            }
        }
    }

    /**
     * 继续混合支付
     */
    private void continueMixPay() {
        // Runs from onCreateView right after loadPayMethods. It acts only when a mix-pay param
        // exists, the same case in which loadPayMethods skips loading. It clears the mix-pay and
        // coupon data in PayData and pays again with selectedChannel.
        PayData payData = getPayData();
        PayData.PayParam mixPayParam = getMixPayParam();
        if (payData == null || mixPayParam == null) {
            return;
        }
        payData.resetMixPay();
        payData.resetCoupon();
        payWithChannel(selectedChannel);
    }
    /**
     * 获取盟盟币状态文本
     */
    private String getCoinStateText() {
        // Supplies the coin state text to order tracking in doPay: null without PayData, and an
        // empty string for any state other than the three known ones.
        String resName;
        PayData data = getPayData();
        if (data == null) {
            return null;
        }
        switch (data.getSdkCoinState()) {
            case COIN_STATE_NO_COIN:
                resName = "mumu_sdk_coin_no_coin";
                break;
            case COIN_STATE_NOT_ENOUGH:
                resName = "mumu_sdk_coin_no_enough";
                break;
            case COIN_STATE_ENOUGH:
                resName = "mumu_sdk_coin_enough";
                break;
            default:
                return "";
        }
        return  getString(ResourceUtil.getResourceId("string", resName));
    }

    /**
     * 获取校验用的支付类型码
     */
    private int getPayModeCode() {
        // BUY_COIN gives 2 and every other payType gives 1; the verifier receives this code
        // together with the price.
        return payType == BUY_COIN ? 2 : 1;
    }

    /**
     * Clears every content state before one is shown. The goods container becomes INVISIBLE rather
     * than GONE, so it keeps its layout space, while the loading, retry and empty views are
     * removed from the layout.
     */
    private void hideResultViews() {
        goodsInfoContainer.setVisibility(View.INVISIBLE);
        retryView.setVisibility(View.GONE);
        emptyPayMethodsView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 绑定确定按钮
     */
    private void bindConfirmButton() {
        // Bound only after a config with items arrives, so the button has no listener before then.
        // A tap needs a selected channel and an attached activity.
        if (rootView != null) {
            MuMuLoadingButton loadingButton = rootView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_input_button"));
            loadingButton.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     if (selectedChannel == null || mAc == null) {
                         return;
                     }
                     final PayData payData = getPayData();
                     TrackHelper.reportConfirmPayGoodsInfo(payData, payLocked);
                     //根据支付方式，判断是否需要去设置密码
                     ActivityApi activityApi = getBaseActivityApi();
                     // In coin mode without a payment password, the set-password page is shown
                     // first and payment does not start.
                     if (activityApi != null && payData != null && shouldGuideSetPsw(payData.getPayMode())) {
                        activityApi.showFragment(PageFactory.createSetPswPage(), true, "PayPswSetGuideFragment", mAc);
                     } else {
                         // The loading view covers the page until the verifier calls back. On
                         // success doPay runs with the channel selected at callback time; on
                         // failure the verifier shows its own error.
                         loadingView.startLoading();
                         loadingView.setVisibility(View.VISIBLE);

                         PayData.PayParam payParam = getPayParam();
                         if (payParam != null) {
                             ConsentConfig.verifier.verify(payParam.price, getPayModeCode(), new ConsentConfig.VerifyCallback() {
                                 @Override
                                 public void onVerified(boolean verified, String msg) {
                                     loadingView.setVisibility(View.INVISIBLE);
                                     loadingView.stopLoading();
                                     if (verified) {
                                         doPay(selectedChannel);
                                     } else {
                                         ConsentConfig.verifier.showError(mAc, msg, false);
                                     }
                                 }
                             });
                         }
                     }
                 }
             });
        }
    }

    /**
     * 更新支付模式：谁的金额高先选谁
     */
    private void updatePayMode() {
        // For BUY_STONE it picks the larger deduction. The coupon wins when its total is at least
        // the gift card total, so a tie goes to the coupon. With neither, it picks coin if
        // visible, else no deduction. For example, coupon 300 and gift card 500 give
        // MODE_GIFT_CARD. BUY_COIN always uses MODE_NO_COUPON. Both the coupon and gift card load
        // callbacks can call this, so the mode may be set twice.
        PayData payData = getPayData();
        if (payData == null) {
            return;
        }
        if (payType == BUY_STONE) {
            int couponTotal = payData.getCouponTotal();
            int giftCardTotal = payData.getGiftCardTotal();
            if (couponTotal <= 0 && giftCardTotal <= 0) {
                if (payData.isSdkCoinVisible()) {
                    payData.setPayMode(MODE_SDK_COIN);
                } else {
                    payData.setPayMode(MODE_NO_COUPON);
                }
            } else {
                if (couponTotal >= giftCardTotal) {
                    payData.setPayMode(MODE_COUPON);
                } else {
                    payData.setPayMode(MODE_GIFT_CARD);
                }
            }
        } else {
            payData.setPayMode(MODE_NO_COUPON);
        }
        refreshPayUI();
    }

    private void showEmptyPayMethods() {
        hideResultViews();
        emptyPayMethodsView.setVisibility(View.VISIBLE);
    }

    /**
     * Must run before bindViews. It fills loginInfo and payType from the arguments, then the item
     * name, price text and amount from PayParam, and marks the activity as paying. Any exception
     * is printed and swallowed, so the remaining fields keep their defaults, such as a null item
     * name and a zero orderAmount.
     */
    private void readArguments() {
        try {
            Bundle arguments = getArguments();
            if (arguments != null) {
                Serializable serializable = arguments.getSerializable(EXTRA_LOGIN_INFO);
                loginInfo = (serializable instanceof LoginInfo) ? (LoginInfo) serializable : SdkManager.getInstance().getActiveLogin();
                payType = arguments.getInt(PAY_TYPE, BUY_STONE);
            }
            ActivityApi activityApi = getBaseActivityApi();
            if (activityApi != null) {
                PayData payData = getPayData();
                if (payData != null) {
                    payLocked = payData.isPayLocked();
                    PayData.PayParam payParam = payData.getPayParam();
                    if (payParam != null) {
                        //需要展示的数据
                        itemName = payParam.itemName;
                        priceText = payParam.price;
                        orderAmount = payParam.amount;
                        String trackParams = payParam.extra;
                        if (trackParams != null && !trackParams.isEmpty()) {
                            TrackHelper.reportPayMethodPageView(mAc, trackParams, itemName);
                        }
                    }
                }

                activityApi.setPayStatus(PayResultStatus.PAYING);
                activityApi.setPayType(payType);
            }
            // This second fallback covers missing arguments, where the first fallback never ran.
            if (loginInfo == null) {
                loginInfo = SdkManager.getInstance().getActiveLogin();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消支付
     */
    private void cancelPayment() {
        // Used by the title bar back button and the back-confirm dialog. With no activity or a
        // locked payment it cancels at once. Otherwise it asks the server for retention info; a
        // query error or an answer without retention ends the payment as canceled.
        Activity context = mAc != null ? mAc : getActivity();
        if (context == null || payLocked) {
            notifyPayCanceled();
            return;
        }

        PayData payData = getPayData();
        TrackHelper.reportCloseGoodsInfoPage(payData);

        PayRetentionQuery.query(payData, payType, new ResponseCallback<RetentionInfo>(context) {
            @Override
            public void onSuccess(RetentionInfo retention) {
                handlePayRetention(retention);
            }

            @Override
            public void onError(int code, String msg) {
                notifyPayCanceled();
            }
        });
    }

    /**
     * Tracks the cancel and finishes the payment flow as CANCELED; any exception, such as a null
     * activity API, is printed rather than thrown.
     */
    private void notifyPayCanceled() {
        try {
            EventTracker.track("payment_cancel");
            getBaseActivityApi().finishPay(PayResult.CANCELED, mAc);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the whole deduction area from PayData: the radio icons for the current mode, which
     * rows are visible, each row's deduction note and the total. It is the only place the total is
     * computed, so every state change calls it. No PayData, or mode -1, closes the page as
     * canceled; an unknown mode closes it as failed.
     */
    private void refreshPayUI() {
        PayData payData = getPayData();
        if (payData != null && (payData.getPayMode() != -1)) {
            final int payMode = payData.getPayMode();
            final boolean hasSelectCoupon = payData.hasCouponSelected();
            final boolean couponVisible = payData.isCouponVisible();
            final boolean hasSelectGiftCard = payData.hasGiftCardSelected();
            final boolean giftCardVisible = payData.isGiftCardVisible();
            final boolean sdkCoinVisible = payData.isSdkCoinVisible();

            // 优惠券选择按钮
            couponRadio.setImageResource(payMode == MODE_COUPON ? ResourceUtil.getResourceId("drawable", "mumu_sdk_icon_pay_selected") : ResourceUtil.getResourceId("drawable", "mumu_sdk_icon_pay_no_selected"));
            // 礼品卡选择按钮
            giftCardRadio.setImageResource(payMode == MODE_GIFT_CARD ? ResourceUtil.getResourceId("drawable", "mumu_sdk_icon_pay_selected") : ResourceUtil.getResourceId("drawable", "mumu_sdk_icon_pay_no_selected"));
            // sdk币选择按钮
            sdkCoinRadio.setImageResource(payMode == MODE_SDK_COIN? ResourceUtil.getResourceId("drawable", "mumu_sdk_icon_pay_selected") : ResourceUtil.getResourceId("drawable", "mumu_sdk_icon_pay_no_selected"));
            // 不使用优惠券选择按钮
            nothingRadio.setImageResource(payMode == MODE_NO_COUPON ? ResourceUtil.getResourceId("drawable", "mumu_sdk_icon_pay_selected") : ResourceUtil.getResourceId("drawable", "mumu_sdk_icon_pay_no_selected"));

            //设置各抵扣方式的展示：都不可用时才展示不使用优惠券
            boolean hasVisibleChild = couponVisible || giftCardVisible || sdkCoinVisible;
            // Deduction rows exist only for BUY_STONE, and the no-deduction row shows only when
            // the other three are all hidden.
            if (payType == BUY_STONE) {
                couponContainer.setVisibility(couponVisible? View.VISIBLE : View.GONE);
                giftCardContainer.setVisibility(giftCardVisible? View.VISIBLE : View.GONE);
                sdkCoinContainer.setVisibility(sdkCoinVisible? View.VISIBLE : View.GONE);
                nothingContainer.setVisibility(!hasVisibleChild? View.VISIBLE : View.GONE);
            } else {
                couponContainer.setVisibility(View.GONE);
                giftCardContainer.setVisibility(View.GONE);
                sdkCoinContainer.setVisibility(View.GONE);
                nothingContainer.setVisibility(View.GONE);
            }

            // 优惠券提示
            if (couponVisible) {
                int couponTotal = payData.getCouponTotal();
                CouponOrderResponse.CouponInfo selectedCoupon = payData.getSelectedCoupon();
                boolean isCouponSelected = false;
                int price;
                // In coupon mode the row is always drawn as selected. With no coupon chosen the
                // price is 0, which updateDeductView turns into the unselected look showing
                // couponTotal.
                if (payData.getPayMode() == MODE_COUPON) {
                    if (!hasSelectCoupon || selectedCoupon == null) {
                        price = 0;
                        isCouponSelected = true;
                    } else {
                        price = selectedCoupon.getDeductPrice();
                        isCouponSelected = true;
                    }
                } else {
                    if (hasSelectCoupon && selectedCoupon != null) {
                        // 未使用优惠券但已选择了券，展示该券的抵扣金额
                        price = selectedCoupon.getDeductPrice();
                    } else {
                        // 未选择，展示可用优惠券总金额
                        price = payData.getCouponTotal();
                    }
                }
                updateDeductView(couponNotify, price, couponTotal, isCouponSelected);
            }

            // 礼品卡提示
            if (giftCardVisible) {
                int giftCardTotal = payData.getGiftCardTotal();
                int price;
                boolean isGiftCardSelected = false;
                // Gift card mode shows the used amount as selected; in other modes the row shows
                // the used amount if cards are chosen, else the total of all cards.
                if (payData.getPayMode() == MODE_GIFT_CARD) {
                    price = payData.getGiftCardUsed();
                    isGiftCardSelected = true;
                } else {
                    price = hasSelectGiftCard ? payData.getGiftCardUsed() : giftCardTotal;
                }
                updateDeductView(giftCardNotify, price, giftCardTotal, isGiftCardSelected);
            }

            // SDK币
            if (sdkCoinVisible) {
                // The line formatted as a balance shows getSdkCoinUsed, the coin amount PayData
                // reports as used.
                int balance = payData.getSdkCoinUsed();
                sdkCoinDescView.setText(String.format(getString(ResourceUtil.getResourceId("string", "mumu_sdk_pay_coin_balance_format")), balance));
                int price = 0;
                boolean isSelected = false;
                // Outside coin mode, price stays 0 and isSelected stays false, which hides the
                // coin note.
                if (payData.getPayMode() == MODE_SDK_COIN) {
                    // 选择了盟盟币，也得考虑是否足额抵扣
                    int state = payData.getSdkCoinState();
                    // ENOUGH deducts the full order and NOT_ENOUGH deducts the coins used; any
                    // other state is drawn as selected with 0. Because exceptDeduct is 0, the coin
                    // note never switches to the unselected look while selected.
                    if (state == COIN_STATE_ENOUGH) {
                        price = orderAmount;
                        isSelected = true;
                    } else if (state == COIN_STATE_NOT_ENOUGH) {
                        price = balance;
                        isSelected = true;
                    } else {
                        isSelected = true;
                    }
                }
                updateDeductView(sdkCoinDeductView, price, 0, isSelected);
            }

            if (payData.getPayMode() == MODE_COUPON) {
                if (payData.hasCouponSelected()) {
                    CouponOrderResponse.CouponInfo couponInfo = payData.getSelectedCoupon();
                    if (couponInfo != null) {
                        // shouldPay is divided by 100 to two places, rounding half up: 1999 shows
                        // 19.99, and a value of 0 or less is raised to 1 and shows 0.01.
                        int price = couponInfo.getShouldPay() > 0 ? couponInfo.getShouldPay() : 1;
                        BigDecimal temp = new BigDecimal(price).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                        totalPriceView.setText(getString(ResourceUtil.getResourceId("string", "mumu_sdk_pay_price_format_int"), temp.floatValue()));
                    }
                } else {
                    totalPriceView.setText(String.format(getString(ResourceUtil.getResourceId("string", "mumu_sdk_pay_price_formal")), priceText));
                }
            } else if (payData.getPayMode() == MODE_SDK_COIN) {
                int state = payData.getSdkCoinState();
                if (state == COIN_STATE_ENOUGH) {
                    totalPriceView.setText(String.format(getString(ResourceUtil.getResourceId("string", "mumu_sdk_pay_price_formal")), "0"));
                } else if (state == COIN_STATE_NOT_ENOUGH) {
                    // Coins cover part of the order: with orderAmount 600 and 250 coins used, 350
                    // is formatted and shown.
                    int realPay = orderAmount - payData.getSdkCoinUsed();
                    totalPriceView.setText(String.format(getString(ResourceUtil.getResourceId("string", "mumu_sdk_pay_price_formal")), PayOrderHelper.formatAmount(realPay)));
                } else {
                    totalPriceView.setText(String.format(getString(ResourceUtil.getResourceId("string", "mumu_sdk_pay_price_formal")), priceText));
                }
            } else if (payData.getPayMode() == MODE_GIFT_CARD) {
                // For example, orderAmount 1000 with 300 of gift card used shows 700.
                int realPay = orderAmount - payData.getGiftCardUsed();
                totalPriceView.setText(String.format(getString(ResourceUtil.getResourceId("string", "mumu_sdk_pay_price_formal")), PayOrderHelper.formatAmount(realPay)));
            } else if (payData.getPayMode() == MODE_NO_COUPON) {
                totalPriceView.setText(String.format(getString(ResourceUtil.getResourceId("string", "mumu_sdk_pay_price_formal")), priceText));
            } else {
                // A mode outside the four known values ends the flow as FAILED.
                closePay(PayResult.FAILED);
            }
        } else {
            SdkLog.logWarn(TAG, "refreshCurrentPageUI: state is error");
            closePay(PayResult.CANCELED);
        }
    }

    /**
     * Shows loading and requests the payment config for payType; skipped for mix pay. Both
     * callbacks stop if the fragment is no longer added, so a detached page's views are never
     * touched. Success binds the methods, then starts the coupon and gift card loads; failure
     * shows the retry view, whose tap calls this method again.
     */
    private void loadPayMethods() {
        if (getMixPayParam() != null) {
            SdkLog.logDebugAll(TAG, "requestPayMethods: do nothing for mix pay");
            return;
        }
        hideResultViews();
        loadingView.setVisibility(View.VISIBLE);
        MumuApi.getInstance().requestPaymentConfig(payType, new ResponseCallback<PaymentConfig>(mAc) {
            @Override
            public void onSuccess(PaymentConfig data) {
                if (!isAdded()) {
                    return;
                }
                bindPayMethods(data);

                couponActions.loadCoupons();
                giftCardActions.queryPayStatus();
            }

            @Override
            public void onError(int code, String msg) {
                if (!isAdded()) {
                    return;
                }
                hideResultViews();
                retryView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * APP内支付
     *
     * @param channel       渠道码
     * @param respCodeKey   响应码键
     * @param respMsgKey    响应消息键
     * @param respChannelKey 响应渠道键
     */
    public void launchPayDummy(Fragment fragment, int requestCode, PayChannel channel, String respCodeKey, String respMsgKey, String respChannelKey) {
        // Starts PayDummyActivity for the app payment as a request for a result, so that
        // onActivityResult receives the outcome. It returns silently when PayData is missing,
        // in-app payment is not allowed, or there is no PayParam.
        PayData payData = getPayData();
        if (payData == null || !payData.isPayInAppAllowed()) {
            return;
        }
        PayData.PayParam payParam = payData.getPayParam();
        if (payParam == null) {
            return;
        }
        //盟盟币充值时，强制忽略优惠券
        CouponOrderResponse.CouponInfo couponInfo = payData.getSelectedCoupon();
        if (payType == BUY_COIN) {
            couponInfo = null;
        }

        PayDummyActivity.PayDummyParams params = new PayDummyActivity.PayDummyParams();
        params.payChannel = channel;
        params.gameId = payParam.gameId;
        params.roleId = payParam.roleId;
        params.serverId = payParam.serverId;
        params.payload = payParam.payload;
        params.orderId = payParam.orderId;
        params.price = payParam.amount;
        params.extra = payParam.extra;
        params.itemName = payParam.itemName;
        params.resultCodeKey = respCodeKey;
        params.resultMsgKey = respMsgKey;
        params.resultChannelKey = respChannelKey;
        params.couponId = (couponInfo != null) ? couponInfo.getCouponId() : null;
        params.deductPrice = (couponInfo != null) ? couponInfo.getDeductPrice() : 0;
        params.payType = payType;
        params.payMode = payData.getPayMode();
        // PayOrderHelper builds the pay info for the activity from payType, channel and PayData;
        // fragment and requestCode send the result back to the caller.
        PayDummyActivity.start(fragment, requestCode, PayOrderHelper.buildPayInfo(payType, channel, payData));
    }

    /**
     * 支付回调
     */
    public void onPayResult(PayChannel channel, int code, String msg) {
        // Handles the outcome of an app payment. Any result other than success, when an order id
        // exists, first submits a rebate request. Canceled and paying then finish the flow,
        // failure shows the result page, and success shows a result page and tracks events.
        SdkLog.logDebugAll(String.format(Locale.getDefault(), "matrixSDK callback pay : [code : %d], [msg: %s]", code, msg));

        Const.PayChannel payChannel = Const.toLocalChannel(channel);
        TrackHelper.reportPayApiCall(mAc, code, msg, payLocked);

        Fragment nextFragment = null;
        PayData payData = getPayData();
        PayData.PayParam payParam = getPayParam();
        if (code != PAY_RESULT_SUCCESS) {
            //支付未成功时调用返利接口
            if (mAc != null && payData != null && payParam != null && !TextUtils.isEmpty(payParam.orderId)) {
                PayOrderHelper.submitRebate(mAc, payType, payData);
            }
        }
        ActivityApi activityApi = getBaseActivityApi();
        if (activityApi != null) {
            switch (code) {
                case PAY_RESULT_CANCELED://用户取消
                    activityApi.finishPay(PayResult.CANCELED, mAc);
                    break;
                case PAY_RESULT_PAYING://处理中
                    activityApi.finishPay(PayResult.PAYING, mAc);
                    break;
                case PAY_RESULT_FAILED://失败
                    activityApi.showFragment(PayResultFragment.newInstance(payChannel, PayResult.FAILED, msg), mAc);
                    activityApi.setPayStatus(PayResultStatus.FAILED);
                    break;
                case PAY_RESULT_SUCCESS://成功
                    activityApi.setPayStatus(PayResultStatus.SUCCESS);
                    if (payType == BUY_COIN) {
                        // For BUY_COIN, whether a payment password is set decides which page
                        // PayResultPageFactory builds; that page is opened through entry.
                        CachedUserInfo userInfo = SdkManager.getInstance().findCachedUser(SdkManager.getInstance().getUid());
                        nextFragment = PayResultPageFactory.createPage(userInfo != null && userInfo.isSetPayPsw());
                        entry(nextFragment, true);
                    } else {
                        activityApi.showFragment(PayResultFragment.newInstance(payChannel, PayResult.SUCCESS, msg), mAc);
                    }
                    // Success events carry the order id when present; app channels get their own
                    // event, and coin purchases add buy_coin_success.
                    String eventName;
                    HashMap<String, Object> params = new HashMap<>();
                    if (payParam != null && !TextUtils.isEmpty(payParam.orderId)) {
                        params.put("payment_order_id", payParam.orderId);
                    }
                    if (PayChannel.ALIAPPPAY.equals(channel)) {
                        eventName = "payment_alipay_app";
                        EventTracker.track(eventName, params);
                    } else if (PayChannel.WEIXINH5PAY.equals(channel)) {
                        eventName = "payment_weixin_h5";
                        EventTracker.track(eventName, params);
                    }
                    if (payType == BUY_COIN) {
                        eventName = "buy_coin_success";
                        EventTracker.track(eventName, params);
                    }
                    break;
                default:
                    SdkLog.logError("pay code not supported");
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is acted on. REQ_PAY passes code, message and channel to onPayResult,
        // while REQ_COUPON and REQ_GIFT_CARD go to the coupon and gift card helpers.
        if (requestCode == REQ_PAY && resultCode == Activity.RESULT_OK) {
            int code = data.getIntExtra(RESP_CODE, -1);
            String msg = data.getStringExtra(RESP_MSG);
            PayChannel payChannel = (PayChannel) data.getSerializableExtra(RESP_PAY_CHANNEL);
            onPayResult(payChannel, code, msg);
        } else if (requestCode == REQ_COUPON && resultCode == Activity.RESULT_OK) {
            couponActions.onCouponSelected(data);
        } else if (requestCode == REQ_GIFT_CARD && resultCode == Activity.RESULT_OK) {
            giftCardActions.useGiftCard();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Always consumes back and asks for confirmation; only the positive button leads to
        // cancelPayment, and the negative one just closes the dialog.
        new DialogBuilder.Builder(getActivity())
            .setMessage(getActivity().getString(ResourceUtil.getResourceId("string", "mumu_sdk_pay_stop_confirm")))
            .setPositiveButton(ResourceUtil.getResourceId("string", "mumu_sdk_pay_stop_confirm_ok"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancelPayment();
                }
            })
            .setNegativeButton(ResourceUtil.getResourceId("string", "mumu_sdk_pay_stop_confirm_cancel"), null)
            .show();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Sizes the container and inflates, then reads arguments before bindViews because
        // bindViews uses itemName, priceText and loginInfo. The loading, retry and empty views are
        // found before loadPayMethods, which hides and shows them at once.
        resizeFragmentContainer(getResources().getDimensionPixelSize(ResourceUtil.getResourceId("dimen", "mumu_sdk_pay_fragment_width")),
                getResources().getDimensionPixelSize(ResourceUtil.getResourceId("dimen", "mumu_sdk_pay_fragment_height")));
        rootView = inflater.inflate(ResourceUtil.getResourceId("layout", "mumu_sdk_fragment_goods_info"), container, false);

        readArguments();
        bindViews(rootView);

        //请求数据
        loadingView = rootView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_loading"));
        retryView = rootView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_retry_view"));
        emptyPayMethodsView = rootView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_empty_pay_methods_view"));
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPayMethods();
            }
        });
        loadPayMethods();
        // Runs as soon as the load request is sent, not after the config arrives; it acts only in
        // mix pay, where loading was skipped.
        continueMixPay();
        return rootView;
    }

    /**
     * One listener per shown row, bound to a channel and a config key. A tap clears all rows and
     * selects this one. It stores the key and channel in PayData when an activity is attached, and
     * always sets selectedChannel for the confirm button.
     */
    private class PayMethodClickListener implements View.OnClickListener {
        private PayChannel channel;
        private String payMethodKey;

        PayMethodClickListener(PayChannel channel, String payMethodKey) {
            this.channel = channel;
            this.payMethodKey = payMethodKey;
        }

        @Override
        public void onClick(View v) {
            clearPayMethodSelection();
            ((PayMethodView) v).setSelected();
            if (mAc != null) {
                PayData payData = getPayData();
                if (payData != null) {
                    payData.setPayMethodKey(payMethodKey);
                    payData.setPayMethod(channel);
                }
            }
            selectedChannel = channel;
        }
    }

    /**
     * 优惠券事件
     */
    private class CouponActions {
        /**
         * 加载可用的优惠券
         */
        private void loadCoupons() {
            // Coupons already in PayData only need a redraw; otherwise they are requested for
            // orderAmount. The order info becomes the selected coupon, and also the available
            // coupon only when the usable count is positive.
            final PayData payData = getPayData();
            if (payData == null) {
                return;
            }
            if (payData.isCouponVisible()) {
                refreshPayUI();
                return;
            }
            MumuApi.getInstance().requestCoupons(orderAmount, payType, new ActivityCallback<CouponOrderResponse>(getActivity()) {
                @Override
                public void onDataLoaded(CouponOrderResponse data) {
                    if (!isAdded()) {
                        return;
                    }
                    CouponOrderResponse.CouponInfo couponInfo = data.getOrderInfo();
                    payData.setSelectedCoupon(couponInfo);
                    payData.setAvailableCoupon(data.getUsableCount() > 0 ? couponInfo : null);
                    // 大额优先
                    if (payData.isCouponVisible() || !payData.isGiftCardVisible()) {
                        // updatePayMode runs unless gift cards are visible and coupons are not, so
                        // a mode already chosen after the gift card load is kept when no coupon
                        // applies.
                        updatePayMode();
                    } else {
                        refreshPayUI();
                    }
                }

                // Error path of the callback: after the toast, coupon data is cleared and the mode
                // is handled as on success.
                @Override
                public void showToast(String message) {
                    if (!isAdded()) {
                        return;
                    }
                    super.showToast(message);
                    payData.setSelectedCoupon(null);
                    payData.setAvailableCoupon(null);
                    if (payData.isCouponVisible() || !payData.isGiftCardVisible()) {
                        updatePayMode();
                    }else {
                        refreshPayUI();
                    }
                }
            });
        }

        /**
         * 选择优惠券
         */
        private void onCouponSelected(Intent data) {
            // Reads the coupon returned by the list page. A null or empty coupon id means no
            // coupon: the previous coupon with an id is restored as selected so the row can still
            // show its saving, and coupon mode falls back to no deduction. A real coupon switches
            // to coupon mode. Anything that is not a CouponInfo is ignored without a redraw.
            PayData payData = getPayData();
            if (payData == null) {
                return;
            }
            Serializable serializable = data.getSerializableExtra("select_coupon");
            if (serializable instanceof CouponOrderResponse.CouponInfo) {
                CouponOrderResponse.CouponInfo selectCoupon = (CouponOrderResponse.CouponInfo) serializable;
                if (selectCoupon.getCouponId() == null || selectCoupon.getCouponId().isEmpty()) {
                    // 不使用优惠券
                    // 如果之前的可用券不为空，选中之前的可用券，否则选中返回的券
                    CouponOrderResponse.CouponInfo availableCoupon = payData.getPreviousCoupon();
                    if (availableCoupon != null && availableCoupon.getCouponId() != null && !availableCoupon.getCouponId().isEmpty()) {
                        payData.setSelectedCoupon(availableCoupon);
                    } else {
                        payData.setSelectedCoupon(selectCoupon);
                    }
                    if (payData.getPayMode() == MODE_COUPON) {
                        payData.setPayMode(MODE_NO_COUPON);
                    }
                } else {
                    payData.setSelectedCoupon(selectCoupon);
                    payData.setPayMode(MODE_COUPON);
                }
                refreshPayUI();
            }
        }

        /**
         * Opens the coupon list for orderAmount with the current selection, with this fragment set
         * as its target fragment.
         */
        private void openCouponPage() {
            PayData payData = getPayData();
            if (payData == null) {
                return;
            }

            Fragment couponPage = CouponPageFactory.create(orderAmount, payData.getSelectedCoupon());
            couponPage.setTargetFragment(GoodsInfoFragment.this, 0);
            ActivityApi activityApi = getBaseActivityApi();
            if (activityApi != null) {
                activityApi.showFragment(couponPage, true, mAc);
            }
        }
    }

    /**
     * 礼品卡事件
     */
    private class GiftCardActions {

        /**
         * Loads gift cards for the order and needs both PayData and PayParam. Cards already
         * visible only need a redraw. It mirrors the coupon flow: the mode is chosen again unless
         * coupons are visible and gift cards are not, and the error path clears the cards.
         */
        private void queryPayStatus() {
            final PayData payData = getPayData();
            if (payData == null) {
                return;
            }
            PayData.PayParam payParam = getPayParam();
            if (payParam == null) {
                return;
            }

            if (payData.isGiftCardVisible()) {
                refreshPayUI();
                return;
            }
            MumuApi.getInstance().requestGiftCards(payParam.orderId, payParam.amount, payType, new ActivityCallback<GiftCardList>(mAc) {
                @Override
                public void onDataLoaded(GiftCardList data) {
                    if (!isAdded()) {
                        return;
                    }
                    super.onDataLoaded(data);
                    payData.setGiftCards(data);
                    // 大额优先
                    if (payData.isGiftCardVisible() || !payData.isCouponVisible()) {
                        updatePayMode();
                    } else {
                        refreshPayUI();
                    }
                }

                @Override
                public void showToast(String message) {
                    if (!isAdded()) {
                        return;
                    }
                    super.showToast(message);
                    payData.setGiftCards((GiftCardList) null);
                    if (payData.isGiftCardVisible() || !payData.isCouponVisible()) {
                        updatePayMode();
                    } else {
                        refreshPayUI();
                    }
                }
            });
        }

        /**
         * 使用礼品卡
         */
        private void useGiftCard() {
            // Called after the gift card page returns OK. A selected card switches to gift card
            // mode; with none selected, gift card mode drops to no deduction, and any positive
            // rebate is stored back in PayData.
            PayData payData = getPayData();
            if (payData == null) {
                return;
            }

            if (payData.hasGiftCardSelected()) {
                // 选择礼品卡
                payData.setPayMode(MODE_GIFT_CARD);
            } else {
                GiftCardUsageResult rebate = payData.getRebate();
                if(rebate != null && rebate.getTotalRebateInt() > 0) {
                    // 选择折扣
                    payData.setRebate(rebate);
                }
                if(payData.getPayMode() == MODE_GIFT_CARD) {
                    // 取消使用礼品卡
                    payData.setPayMode(MODE_NO_COUPON);
                }
            }
            refreshPayUI();
        }

        /**
         * Opens the gift card page with this fragment as its target; nothing opens without PayData
         * or an activity API.
         */
        private void openGiftCardPage() {
            PayData payData = getPayData();
            if (payData == null) {
                return;
            }
            Fragment giftCardPage = GiftCardSelectFragment.newInstance();
            giftCardPage.setTargetFragment(GoodsInfoFragment.this, 0);
            ActivityApi activityApi = getBaseActivityApi();
            if (activityApi != null) {
                activityApi.showFragment(giftCardPage, true, mAc);
            }
        }
    }
}
