/*
 * Runs the scan-to-pay screen for the WeChat and Alipay QR channels and passes the pay outcome to
 * the host activity. onCreateView binds the views and reads the arguments, then calls startPay.
 * startPay either reuses the QR URL cached in the shared PayData or builds a new order and calls
 * GameAuthManager.pay. The URL comes back through the QrCodeCallBack to loadQrCode, which draws
 * the bitmap on an AsyncTask. onPayResult maps result codes to cancel, paying, success or failure
 * screens. Back presses and the title-bar back button both go through requestCancel, which may
 * show a retention offer before cancelling.
 */
package com.obbedex.services.external.hex;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.util.ResponseCallback;
import com.obbedex.services.view.NewTitleBarView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;

public class PayQrCodeFragment extends BaseFragment implements FragmentBackHandler {
    /**
     * The bitmap job in flight, kept so that a newer URL or onDestroy can cancel it.
     */
    private AsyncTask<Void, Void, Bitmap> mQrCodeTask;
    private ImageView qrCodeImage;
    private View loadingLayout;
    private View loadedLayout;
    private View loadErrorLayout;
    private TextView msgView;
    private TextView loadingTextView;
    private Const.PayChannel payChannel;
    private int payType;
    private LoginInfo loginInfo;
    private int payPrice;
    /**
     * Snapshot taken from PayData in readArguments. When true, startPay resumes with the stored
     * URL instead of creating an order, and requestCancel skips the retention query.
     */
    private boolean hasCachedUrl;

    /**
     * The bundle keys here must match those read in readArguments.
     */
    public static PayQrCodeFragment newInstance(LoginInfo loginInfo, Const.PayChannel payChannel, int payType, int amount) {
        PayQrCodeFragment fragment = new PayQrCodeFragment();
        Bundle bundle = new Bundle();
        // A null loginInfo is allowed: readArguments then falls back to the active login, because
        // null fails the instanceof check.
        bundle.putSerializable("extra_login_info", loginInfo);
        bundle.putInt("PAY_TYPE", payType);
        bundle.putInt("pay_price_int", amount);
        bundle.putSerializable("pay_channel", payChannel);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Switches to the loaded layout. The try block keeps any failure from resources or views as a
     * printed trace instead of letting it escape the AsyncTask callback.
     */
    private void showQrCode(final Bitmap qrCodeBitmap) {
        try {
            Resources res = getResources();
            qrCodeImage.setImageBitmap(qrCodeBitmap);
            // The format string takes one argument, the channel's display name.
            msgView.setText(getString(ResourceUtil.getResourceId("string", "mumu_sdk_pay_scan_open_app"),
                    this.payChannel.getName()));
            Drawable drawable = res.getDrawable(ResourceUtil.getResourceId("drawable", "mumu_sdk_icon_pay_scan"));
            if (drawable != null) {
                // setCompoundDrawablesRelative does not size drawables itself, so the icon gets
                // square bounds from the dimension first, e.g. 24 by 24 pixels if the dimension
                // resolves to 24.
                int size = res.getDimensionPixelSize(ResourceUtil.getResourceId("dimen", "mumu_sdk_new_px_24"));
                drawable.setBounds(0, 0, size, size);
                msgView.setCompoundDrawablesRelative(drawable, null, null, null);
            }
            loadingLayout.setVisibility(View.GONE);
            loadedLayout.setVisibility(View.VISIBLE);
            loadErrorLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless both the activity API and mAc are present, so a detached fragment
     * reports no state.
     */
    private void setPayState(PayResult state) {
        ActivityApi baseActivityApi = getBaseActivityApi();
        if (baseActivityApi != null) {
            if (this.mAc != null)
                baseActivityApi.finishPay(state, this.mAc);
        }
    }

    /**
     * Shows PayRetentionFragment on top of this screen only when a pay param exists and the
     * response asks for retention; every other case cancels at once. If the activity API is
     * missing, it returns without cancelling and without showing anything.
     */
    private void handleRetention(RetentionInfo retention) {
        final PayRetentionFragment preFragment;
        PayData.PayParam payParam = getPayParam();
        if ((payParam == null) || (retention == null) || (!retention.needPayRetention())) {
            cancelPay();
        } else {
            preFragment = PayRetentionFragment.newInstance(retention, loginInfo, this.payType, this.payPrice,
                    PayQrCodeFragment.class.getName());
            ActivityApi baseActivityApi = getBaseActivityApi();
            if (baseActivityApi == null) {
                return;
            }
            baseActivityApi.addFragment(preFragment, this.mAc);
        }
    }

    /**
     * An empty URL goes straight to the error layout. Otherwise the URL is first recorded in the
     * shared PayData, and only then turned into an image.
     */
    private void loadQrCode(final String url) {
        SdkLog.logDebug("PAY_QR_CODE", " : onGetQrCodeUrl" + "  = " + url
                + "    mPayChannel = "
                + this.payChannel);
        if (TextUtils.isEmpty(url)) {
            showLoadError();
            return;
        }
        if (this.mAc != null) {
            PayData payData = getPayData();
            if (payData != null) {
                payData.setQrCodeUrl(url);
            }
        }
        // Only the two QR channels are drawn; any other channel ends at showLoadError below.
        if (this.payChannel == Const.PayChannel.WEIXIN_QR_CODE || this.payChannel == Const.PayChannel.ALIPAY_QR_CODE) {
            final int size = getResources().getDimensionPixelSize(ResourceUtil.getResourceId("dimen", "mumu_sdk_pay_qr_code_size"));
            // Cancels an earlier job so that its late result cannot replace the image for the
            // newer URL.
            if (this.mQrCodeTask != null) {
                this.mQrCodeTask.cancel(true);
            }
            SdkLog.logDebug("PAY_QR_CODE", " : start Get QrCodeUrl" + "  start");
            this.mQrCodeTask = new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    // Runs off the main thread and builds a square code whose side is the pixel
                    // size read above.
                    return QrCodeUtil.createQrCode(url, size, size);
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    SdkLog.logDebug("PAY_QR_CODE", " : start Get QrCodeUrl" + "  end");
                    // Inside this branch the channel is one of the two QR channels, so anything
                    // other than WeChat gets the Alipay tag.
                    String tag = payChannel == Const.PayChannel.WEIXIN_QR_CODE
                            ? "payment_qrcoe_wechat"
                            : "payment_qrcoe_ali";
                    // A null bitmap means generation failed. The tracking event fires only when a
                    // code is actually shown.
                    if (bitmap != null) {
                        EventTracker.track(tag);
                        showQrCode(bitmap);
                    } else {
                        showLoadError();
                    }
                }
            };
            this.mQrCodeTask.execute();
            return;
        }
        showLoadError();
    }

    private void showLoadError() {
        try {
            loadingLayout.setVisibility(View.GONE);
            loadedLayout.setVisibility(View.GONE);
            loadErrorLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after the views are bound, because it may change loadingTextView. onCreateView
     * calls it after all findViewById lookups.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            payType = bundle.getInt("PAY_TYPE");
            Serializable serializable = bundle.getSerializable("extra_login_info");
            if (serializable instanceof LoginInfo) {
                loginInfo = (LoginInfo) serializable;
            } else {
                // Used when the argument is missing or holds a different type.
                loginInfo = SdkManager.getInstance().getActiveLogin();
            }
            payPrice = bundle.getInt("pay_price_int");
            payChannel = (Const.PayChannel) bundle.getSerializable("pay_channel");
        }
        if (this.mAc != null) {
            PayData payData = getPayData();
            if (payData != null) {
                hasCachedUrl = payData.hasCachedUrl();
                if (payData.getDeduction() != null) {
                    int deductionType = payData.getPayMode();
                    // The gift-card loading text applies only when this is not a coin charge, the
                    // mode is gift card, and the deduction is available.
                    if (payType != Const.PayType.CHARGE_SDK_COIN && deductionType == PayData.MODE_GIFT_CARD && payData.isDeductionAvailable() && loadingTextView != null) {
                        loadingTextView.setText(ResourceUtil.getResourceId("string", "mumu_sdk_pay_qrcode_loading_with_gift_card"));
                    }
                }
            }
        }
    }

    /**
     * Asks for a retention offer only when this order was freshly created, not resumed from a
     * cached URL. A query error, like the non-query path, cancels directly.
     */
    private void requestCancel() {
        PayData payData = getPayData();
        if (this.mAc != null && !hasCachedUrl && payData != null) {
            PayRetentionQuery.query(payData, payType, new ResponseCallback<RetentionInfo>(this.mAc) {
                @Override
                public void onSuccess(RetentionInfo retention) {
                    handleRetention(retention);
                }

                @Override
                public void onError(int error, String errorMsg) {
                    cancelPay();
                }
            });
        } else {
            cancelPay();
        }
    }

    /**
     * Submits the rebate only when a pay param exists, then clears PayData. CANCELED is reported
     * in all cases, though setPayState ignores it without an activity.
     */
    private void cancelPay() {
        if (this.mAc != null) {
            PayData payData = getPayData();
            if (payData != null) {
                PayData.PayParam param = getPayParam();
                if (param != null) {
                    PayOrderHelper.submitRebate(this.mAc, this.payType, payData);
                }
                payData.clear();
            }
        }
        setPayState(PayResult.CANCELED);
    }

    /**
     * Cancels immediately if there is no activity or the PayData is missing or invalid. Otherwise
     * it builds two callbacks shared by the resume and new-order paths.
     */
    public void startPay(final Const.PayChannel finalPayChannel, final Const.QrCodeCallBack qrcodeCallback) {
        PayData payData = null;

        if (mAc != null) {
            payData = getPayData();
        }

        if (payData == null || !payData.isValid()) {
            cancelPay();
            return;
        }
        final PayData order = payData;

        final PayCallback payCallback = new PayCallback() {
            @Override
            public void onPayResult(int code, String message, String tpMsg) {
                SdkLog.logDebug("PAY_QR_CODE", " : payCallBack" + "  = " + order.payStarted);
                // Results arriving before payStarted is set are ignored. Code 4 carries the QR URL
                // in tpMsg and goes to qrcodeCallback, which leads to loadQrCode. Every other code
                // goes to onPayResult.
                if (order.payStarted) {
                    if (code != 4) {
                        SdkLog.logDebugAll("other pay code: " + code);
                        PayQrCodeFragment.this.onPayResult(Const.toSDKChannel(finalPayChannel), code, message);
                    } else {
                        SdkLog.logDebug("PAY_QR_CODE", " : " + tpMsg);
                        qrcodeCallback.onSuccess(tpMsg);
                    }
                }
            }
        };

        // Status polling is allowed only while a payment is started and the fragment is still
        // added. Any exception answers false.
        StatusQueryable queryable = new StatusQueryable() {
            @Override
            public boolean canQueryStatus() {
                try {
                    SdkLog.logDebugAll("canQueryStatus : " + order.payStarted + " "
                            + isAdded());
                    return order.payStarted && isAdded();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        };

        String cachedUrl = order.qrCodeUrl;
        // Cached path: payStarted is set first so the callbacks accept results. The stored URL is
        // shown at once, and the existing order is resumed instead of creating a new one.
        if (this.hasCachedUrl && cachedUrl != null && !cachedUrl.isEmpty()) {
            payData.payStarted = true;
            qrcodeCallback.onSuccess(cachedUrl);
            GameAuthManager.getInstance().resumePay(getActivity(), Const.toSDKChannel(finalPayChannel), payCallback,
                    queryable);
            return;
        } else {
            PayData.PayParam payParam = getPayParam();

            // A new order needs an active login. Without one the payment is cancelled before any
            // account is set.
            LoginInfo loginInfo = SdkManager.getInstance().getActiveLogin();
            if (loginInfo == null) {
                cancelPay();
                return;
            }
            GameAuthManager.getInstance().setAccount(getActivity(), loginInfo.getGameUid(), loginInfo.matrixToken);

            PayParams payParams = PayOrderHelper.createPayOrder(payType, Const.toSDKChannel(finalPayChannel),
                    payData);

            // Set before pay is called, so results delivered during the call are not dropped by
            // the payStarted check.
            payData.payStarted = true;

            SdkLog.logDebug("PAY_QR_CODE ", ": call pay func");
            // The price string is parsed into a double, e.g. "6.00" becomes 6.0, and is sent with
            // the currency fixed to CNY.
            GameAuthManager.getInstance().pay(getActivity(), Const.toSDKChannel(finalPayChannel), payParam.orderId,
                    Double.parseDouble(payParam.price), "CNY", payParam.itemName, payParam.transInfo, payParams, payCallback,
                    queryable);
        }
    }

    public void onPayResult(PayChannel method, int code, String message) {
        SdkLog.logDebugAll(
                String.format(Locale.getDefault(), "matrixSDK callback pay : [code : %d], [msg: %s]", code, message));

        Const.PayChannel channel = Const.toLocalChannel(method);

        // Every result code is reported, together with whether this order was resumed from a
        // cached URL.
        TrackHelper.reportPayApiCall(this.mAc, code, message, this.hasCachedUrl);

        ActivityApi activityApi = getBaseActivityApi();
        // Code 3 cancels, code 2 marks the pay as in progress, code 1 is success and code 0 is
        // failure. Any other code is only logged.
        switch (code) {
            case 3:
                cancelPay();
                break;
            case 2:
                setPayState(PayResult.PAYING);
                break;
            case 1:
                // Without an activity API, success skips the status update, the result page and
                // all tracking.
                if (activityApi == null) {
                    break;
                }
                activityApi.setPayStatus(PayResultStatus.SUCCESS);
                PayData payData = getPayData();
                PayData.PayParam param = getPayParam();

                // payType 2 is tracked as a coin purchase. Its result page depends on whether the
                // cached user has a pay password set.
                if (payType == Const.PayType.CHARGE_SDK_COIN) {
                    HashMap<String, Object> params = new HashMap<>();
                    // The coin-purchase event includes the order ID only when it is non-empty.
                    if (payData != null && param != null && !TextUtils.isEmpty(param.orderId)) {
                        params.put("payment_order_id", param.orderId);
                    }
                    EventTracker.track("buy_coin_success", params);

                    CachedUserInfo userInfo = SdkManager.getInstance()
                            .findCachedUser(SdkManager.getInstance().getUid());
                    // The page choice hinges on the cached user for the current UID. A missing
                    // user is treated the same as having no pay password.
                    activityApi.switchFragment(PayResultPageFactory.createPage(userInfo != null && userInfo.isSetPayPsw()),
                            true, this.mAc);
                } else {
                    activityApi.showFragment(PayResultFragment.newInstance(channel, PayResult.SUCCESS, message),
                            this.mAc);
                }

                // Unlike the coin event above, this map takes the order ID whenever PayData and
                // the param exist, even if the ID is empty.
                HashMap<String, Object> params = new HashMap<>();
                if (payData != null && param != null) {
                    params.put("payment_order_id", param.orderId);
                }
                // The channel-specific success event is sent only for the two QR channels.
                if (payChannel == Const.PayChannel.ALIPAY_QR_CODE) {
                    EventTracker.track("payment_alipay_qrcode", params);
                } else if (payChannel == Const.PayChannel.WEIXIN_QR_CODE) {
                    EventTracker.track("payment_weixin_qrcode", params);
                }
                break;
            case 0:
                if (activityApi != null) {
                    activityApi.setPayStatus(PayResultStatus.FAILED);
                    activityApi.showFragment(PayResultFragment.newInstance(channel, PayResult.FAILED, message),
                            this.mAc);
                }
                break;
            default:
                SdkLog.logError("pay code not supported");
        }
    }

    /**
     * Always consumes the back press and asks for confirmation. Only the positive button goes on
     * to requestCancel; the negative button just closes the dialog.
     */
    @Override
    public boolean onBackPressed() {
        new DialogBuilder.Builder(getActivity())
                .setMessage(getString(ResourceUtil.getResourceId("string", "mumu_sdk_pay_stop_confirm")))
                .setPositiveButton(ResourceUtil.getResourceId("string", "mumu_sdk_pay_stop_confirm_ok"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestCancel();
                            }
                        })
                .setNegativeButton(ResourceUtil.getResourceId("string", "mumu_sdk_pay_stop_confirm_cancel"),
                        null)
                .show();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SdkLog.logDebug("PAY_QR_CODE", ": enter into pay page");
        // Sizes the host container before inflating, using the pay page's width and height
        // dimensions.
        resizeFragmentContainer(
                getResources().getDimensionPixelSize(ResourceUtil.getResourceId("dimen", "mumu_sdk_pay_fragment_width")),
                getResources().getDimensionPixelSize(ResourceUtil.getResourceId("dimen", "mumu_sdk_pay_fragment_height")));
        View view = inflater.inflate(
                ResourceUtil.getResourceId("layout", "mumu_sdk_fragment_scan_pay"), container, false);
        NewTitleBarView titleBar = view.findViewById(
                ResourceUtil.getResourceId("id", "mumu_sdk_title_bar_view"));

        titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCancel();
            }
        });

        qrCodeImage = view.findViewById(
                ResourceUtil.getResourceId("id", "mumu_sdk_pay_qrcode"));
        loadingLayout = view.findViewById(
                ResourceUtil.getResourceId("id", "mumu_sdk_pay_qrcode_loading_layout"));
        loadedLayout = view.findViewById(
                ResourceUtil.getResourceId("id", "mumu_sdk_pay_qrcode_loaded_layout"));
        loadErrorLayout = view.findViewById(
                ResourceUtil.getResourceId("id", "mumu_sdk_pay_qrcode_load_error_layout"));
        msgView = view.findViewById(
                ResourceUtil.getResourceId("id", "mumu_sdk_pay_qrcode_msg"));
        loadingTextView = view.findViewById(
                ResourceUtil.getResourceId("id", "mumu_sdk_pay_qrcode_loading_text_view"));

        // Each layout is null-checked here, but showQrCode and showLoadError use them without
        // checks and rely on their try blocks.
        if (loadingLayout != null)
            loadingLayout.setVisibility(View.VISIBLE);
        if (loadedLayout != null)
            loadedLayout.setVisibility(View.GONE);
        if (loadErrorLayout != null)
            loadErrorLayout.setVisibility(View.GONE);

        // The order of these calls matters: arguments must be read before startPay, which needs
        // payChannel and payType. On the cached path, startPay calls onSuccess synchronously, so
        // the views must already be bound.
        readArguments();
        startPay(this.payChannel, new Const.QrCodeCallBack() {
            @Override
            public void onFailed() {
                showLoadError();
            }

            @Override
            public void onSuccess(String s) {
                loadQrCode(s);
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) also interrupts the worker, and a cancelled AsyncTask skips onPostExecute,
        // so the image is not applied after destruction.
        if (this.mQrCodeTask != null) {
            this.mQrCodeTask.cancel(true);
        }
    }

    /**
     * Releases the SDK channel that matches payChannel when the view goes away. Failures are
     * printed, so teardown still finishes.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (this.payChannel != null) {
                GameAuthManager.getInstance().releaseChannel(Const.toSDKChannel(this.payChannel));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
