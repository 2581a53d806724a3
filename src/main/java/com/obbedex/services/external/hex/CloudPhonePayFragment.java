/*
 * Runs one cloud phone payment from a pay page: once the view is created it waits one second,
 * sends the pay request and then listens for result messages on "/cloud_phone/pay/result". A
 * main-thread watchdog fires five seconds after each send or still-paying reply and queries the
 * order. Pushed results and query replies both go through handlePayMsg, which either re-arms the
 * watchdog for a still-paying code or hands a final code to onPayResult. The system back key asks
 * for confirmation and may show a retention page, while the title bar back button exits at once.
 * onDestroyView stops the watchdog, the handler registration and any pending query.
 */
package com.obbedex.services.external.hex;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbedex.services.cloudphone.CloudPhoneManager;
import com.obbedex.services.cloudphone.pay.CloudPhonePayManager;
import com.obbedex.services.cloudphone.protocol.CloudPhoneMsg;
import com.obbedex.services.cloudphone.protocol.CloudPhoneRespCallback;
import com.obbedex.services.cloudphone.protocol.CloudPhoneRespHandler;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.util.ResponseCallback;
import com.obbedex.services.view.NewTitleBarView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;

/**
 * CloudPhonePayFragment
 *
 * Sends the pay request through CloudPhonePayManager, listens for "/cloud_phone/pay/result"
 * and actively queries the order when no final result has arrived in time.
 */
public class CloudPhonePayFragment extends BaseFragment implements FragmentBackHandler {

    /**
     * Pay type from the arguments; type 2 gets its own success page and event, and the value is
     * also passed to the pay JSON, the rebate and the retention query.
     */
    private int payType;
    /**
     * Local channel from the arguments; it is converted with Const.toSDKChannel before it is sent
     * or reported.
     */
    private Const.PayChannel payChannel;
    /**
     * Login from the arguments, or the active login when the argument is missing or is not a
     * LoginInfo; it is handed on to the retention page.
     */
    private LoginInfo loginInfo;
    /**
     * Set from the pay data's lock flag in readArguments; when true, leaving skips the retention
     * query, and the flag also goes into the pay tracking report.
     */
    private boolean skipRetention;
    /** Pay price read from the arguments. */
    private int payPrice;

    /** Delay before the order is actively queried. */
    private static final long WATCHDOG_DELAY_MS = 5 * 1000L;

    /**
     * Bound to the main looper, so the delayed send and every watchdog run happen on the UI
     * thread; onDestroyView clears all of its posts.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Id returned by the last order query; cleared once a result arrives and cancelled again on
     * destroy.
     */
    private String pendingMsgId;

    /**
     * Registered under the pay result path in onCreateView and unregistered in onDestroyView.
     */
    private final CloudPhoneRespHandler respHandler = this::handlePayMsg;

    /**
     * Handles pushed results and query replies alike. It ignores messages once the fragment is
     * detached, drops the outstanding query, and then either re-arms the watchdog for code 2 or
     * passes any other code with its message to onPayResult, using the channel converted for the
     * SDK.
     */
    private void handlePayMsg(CloudPhoneMsg msg) {
        if (!isAdded()) {
            return;
        }
        CloudPhoneManager.getInstance().cancelPendingMsg(pendingMsgId);
        pendingMsgId = null;

        int code = CloudPhonePayManager.parseResultCode(msg);
        // 2: still paying, wait for the next result
        if (code == 2) {
            SdkLog.logDebugAll("CLOUD_PHONE_PAY",  ": non-terminal result, re-arm watchdog");
            armWatchdog();
            return;
        }
        String payMsg = CloudPhonePayManager.parseResultMsg(msg);
        onPayResult(Const.toSDKChannel(payChannel), code, payMsg);
    }

    /**
     * The argument keys here must match the ones read in readArguments; payChannel and loginInfo
     * travel as Serializable values.
     */
    public static CloudPhonePayFragment newInstance(LoginInfo loginInfo,
                                                    Const.PayChannel payChannel,
                                                    int payType,
                                                    int payPrice) {
        CloudPhonePayFragment f = new CloudPhonePayFragment();
        Bundle args = new Bundle();
        args.putSerializable("extra_login_info", loginInfo);
        args.putInt("PAY_TYPE", payType);
        args.putInt("pay_price_int", payPrice);
        args.putSerializable("pay_channel", payChannel);
        f.setArguments(args);
        return f;
    }

    /**
     * Shows the retention page when the retention info asks for it, otherwise exits the pay page.
     */
    private void handleRetention(RetentionInfo retentionInfo) {
        // The retention page needs a pay param as well as retention info that asks for it; when
        // the activity API is null in that case, nothing is shown and the pay page stays open.
        final PayData.PayParam payParam = getPayParam();
        if (payParam != null && retentionInfo != null && retentionInfo.needPayRetention()) {
            PayRetentionFragment fragment = PayRetentionFragment.newInstance(retentionInfo,
                     loginInfo, payType, payPrice, CloudPhonePayFragment.class.getName());
            ActivityApi api = getBaseActivityApi();
            if (api != null) { api.addFragment(fragment, mAc); }
        } else {
            exitPay();
        }
    }

    /**
     * Removing before posting keeps at most one watchdog queued, so each call restarts the five
     * second wait instead of stacking runs.
     */
    private void armWatchdog() {
        handler.removeCallbacks(watchdog);
        handler.postDelayed(watchdog, WATCHDOG_DELAY_MS);
    }

    /**
     * Held as one Runnable instance so that removeCallbacks in armWatchdog finds the earlier post.
     */
    private final Runnable watchdog = this::onWatchdogFired;

    /**
     * Watchdog callback: re-arms while there is no pay param yet, otherwise queries the order.
     * The query result comes back through handlePayMsg.
     */
    private void onWatchdogFired() {
        // A run that arrives after detach does nothing and does not re-arm.
        if (!isAdded()) {
            return;
        }
        SdkLog.logDebugAll("CLOUD_PHONE_PAY",  ": watchdog fired, actively query order");
        PayData.PayParam payParam = getPayParam();
        // Without a pay param there is no order id to query, so it waits another five seconds.
        if (payParam == null) {
            armWatchdog();
            return;
        }
        queryOrder();
    }

    /**
     * Called from onCreateView before the first send; skipRetention stays false when there is no
     * pay data.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            payType = args.getInt("PAY_TYPE");
            Serializable loginObj = args.getSerializable("extra_login_info");
            if (loginObj instanceof LoginInfo) {
                loginInfo = (LoginInfo) loginObj;
            } else {
                loginInfo = SdkManager.getInstance().getActiveLogin();
            }
            payPrice = args.getInt("pay_price_int");
            payChannel = (Const.PayChannel) args.getSerializable("pay_channel");
        }

        final PayData payData = getPayData();
        if (payData != null) {
            skipRetention = payData.isPayLocked();
        }
    }

    private void checkRetentionAndExit() {
        final PayData payData = getPayData();
        // Without an activity or pay data, or when retention is skipped, exit directly
        if (mAc == null || skipRetention || payData == null) {
            exitPay();
            return;
        }

        // Any retention query error falls back to a plain exit.
        PayRetentionQuery.query(payData, payType, new ResponseCallback<RetentionInfo>(mAc) {
            @Override
            public void onSuccess(RetentionInfo retentionInfo) {
                handleRetention(retentionInfo);
            }

            @Override
            public void onError(int code, String msg) {
                exitPay();
            }
        });
    }

    /**
     * Queries the current order. Errors and timeouts re-arm the watchdog; replies go through
     * the shared result handler.
     */
    private void queryOrder() {
        // Returns without a query and without re-arming when there is no pay param.
        PayData.PayParam payParam = getPayParam();
        if (payParam == null) {
            return;
        }
        // The returned id lets handlePayMsg and onDestroyView cancel this query.
        pendingMsgId = CloudPhonePayManager.queryOrder(payParam.orderId,
                new CloudPhoneRespCallback() {
                    @Override
                    public void onError(String errMsg) {
                        SdkLog.logDebugAll("CLOUD_PHONE_PAY",  ": query order error = " + errMsg
                                + ", re-arm watchdog");
                        armWatchdog();
                    }

                    @Override
                    public void onRespMsgReceived(CloudPhoneMsg msg) {
                        handlePayMsg(msg);
                    }

                    @Override
                    public void onTimeout() {
                        SdkLog.logDebugAll("CLOUD_PHONE_PAY",  ": query order timeout, re-arm watchdog");
                        armWatchdog();
                    }
                });
    }

    /**
     * Submits a rebate only when the activity, the pay data and the pay param all exist, then
     * always closes the flow as cancelled; code 3 and the retention path also end here.
     */
    private void exitPay() {
        if (mAc != null) {
            final PayData payData = getPayData();
            if (payData != null && getPayParam() != null) {
                PayOrderHelper.submitRebate(mAc, payType, payData);
            }
        }
        closePay(PayResult.CANCELED);
    }

    /**
     * Runs once, one second after the view is created. Missing or invalid pay data exits as
     * cancelled, a send that returns false is reported as code 0 while the fragment is attached,
     * and only a successful send starts the watchdog.
     */
    private void sendPay() {
        final PayData payData = getPayData();
        if (payData == null || !payData.isValid()) {
            exitPay();
            return;
        }
        PayChannel sdkChannel = Const.toSDKChannel(payChannel);
        boolean sent = CloudPhonePayManager.sendPay(CloudPhonePayManager.buildPayJson(getActivity(), payData,
                sdkChannel, payType));
        if (!sent) {
            if (isAdded()) {
                SdkLog.logDebugAll("CLOUD_PHONE_PAY",  ": send pay failed");
                onPayResult(Const.toSDKChannel(payChannel),
                        0,
                        "send pay failed");
            }
            return;
        }
        armWatchdog();
    }

    /**
     * The call is reported for tracking first, so it is reported even when the activity API is
     * gone and the rest is skipped. Example: code 0 sets FAILED and shows the result page with
     * msg, code 3 runs exitPay, and an unknown code such as 5 is only logged.
     */
    public void onPayResult(PayChannel sdkPayChannel, int code, final String msg) {
        SdkLog.logDebugAll(String.format(Locale.getDefault(),
                "cloud phone pay result : [code : %d], [msg: %s]", code, msg));
        final Const.PayChannel localChannel = Const.toLocalChannel(sdkPayChannel);
        TrackHelper.reportPayApiCall(mAc, code, msg, skipRetention);
        ActivityApi activityApi = getBaseActivityApi();
        if (activityApi == null) {
            return;
        }
        // 0: failed, 1: success, 2: paying, 3: cancelled
        switch (code) {
            case 1: {
                activityApi.setPayStatus(PayResultStatus.SUCCESS);
                PayData.PayParam payParam = getPayParam();
                // payType 2 logs buy_coin_success and shows the PayResultPageFactory page, passing
                // whether the cached user has a pay password set. Other types show
                // PayResultFragment.
                if (payType == 2) {
                    HashMap<String, Object> params = new HashMap<>();
                    if (payParam != null && !TextUtils.isEmpty(payParam.orderId)) {
                        params.put("payment_order_id", payParam.orderId);
                    }
                    EventTracker.track("buy_coin_success", params);
                    CachedUserInfo userInfo = SdkManager.getInstance().findCachedUser(SdkManager.getInstance().getUid());
                    activityApi.showFragment(PayResultPageFactory.createPage(userInfo != null && userInfo.isSetPayPsw()), true, mAc);
                } else {
                    activityApi.showFragment(PayResultFragment.newInstance(localChannel,
                            PayResult.SUCCESS, msg), mAc);
                }
                // The channel events also carry the order id and are sent for every pay type;
                // other channels send no channel event.
                HashMap<String, Object> params = new HashMap<>();
                if (payParam != null && !TextUtils.isEmpty(payParam.orderId)) {
                    params.put("payment_order_id", payParam.orderId);
                }
                if (PayChannel.ALIAPPPAY.equals(sdkPayChannel)) {
                    EventTracker.track("payment_alipay_app",params);
                }else if(PayChannel.WEIXINH5PAY.equals(sdkPayChannel)){
                    EventTracker.track("payment_weixin_h5",params);
                }
                break;
            }
            case 0:
                activityApi.setPayStatus(PayResultStatus.FAILED);
                activityApi.showFragment(PayResultFragment.newInstance(localChannel,
                        PayResult.FAILED, msg), mAc);
                break;
            case 3:
                exitPay();
                break;
            case 2:
                // Ends the flow with a paying status, unlike handlePayMsg, which keeps waiting on
                // code 2.
                activityApi.finishPay(PayResult.PAYING, mAc);
                break;
            default:
                SdkLog.logError("pay code not supported");
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is always consumed; the pay stops only if the user confirms, and the cancel button
        // leaves the page as it is.
        new DialogBuilder.Builder(getActivity())
                .setMessage(getString(ResourceUtil.getResourceId("string", "mumu_sdk_pay_stop_confirm")))
                .setPositiveButton(ResourceUtil.getResourceId("string", "mumu_sdk_pay_stop_confirm_ok"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                checkRetentionAndExit();
                            }
                        })
                .setNegativeButton(ResourceUtil.getResourceId("string", "mumu_sdk_pay_stop_confirm_cancel"), null)
                .show();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SdkLog.logDebugAll("CLOUD_PHONE_PAY",  ": enter into cloud phone pay page");
        // The container is resized to the pay page dimensions before the layout is inflated.
        int widthPx = getResources().getDimensionPixelSize(ResourceUtil.getResourceId("dimen", "mumu_sdk_pay_fragment_width"));
        int heightPx = getResources().getDimensionPixelSize(ResourceUtil.getResourceId("dimen", "mumu_sdk_pay_fragment_height"));
        resizeFragmentContainer(widthPx, heightPx);
        View view = inflater.inflate(ResourceUtil.getResourceId("layout", "mumu_sdk_fragment_cloud_phone_pay"), container, false);
        NewTitleBarView titleBar = (NewTitleBarView) view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_title_bar_view"));
        // The title bar back button exits at once, without the confirm dialog or the retention
        // query used by the system back key.
        titleBar.setOnBackClickListener(backView -> exitPay());
        readArguments();
        // Registered before the send is scheduled, so a result that comes soon after sending is
        // not missed.
        CloudPhoneManager.getInstance().registerRespHandler(
                "/cloud_phone/pay/result", respHandler);
        // Send the pay request after a one-second delay.
        handler.postDelayed(this::sendPay, 1000);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null token removes every post, including the pending send and the watchdog, so neither
        // runs after the view is gone.
        handler.removeCallbacksAndMessages(null);
        CloudPhoneManager.getInstance().unregisterRespHandler("/cloud_phone/pay/result");
        CloudPhoneManager.getInstance().cancelPendingMsg(pendingMsgId);
    }
}
