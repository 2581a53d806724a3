/*
 * Shows a retention dialog when a user is about to leave a payment, and either cancels the payment
 * or returns to the screen the user came from. newInstance packs the retention info, login info,
 * pay type, price and caller class name into the arguments and reports that the page was shown.
 * onCreateView sizes the container, reads those arguments back into fields, binds the views and
 * fills the layouts and title. Back and close both lead to cancelPayment, which finishes the host
 * with a CANCELED result. Confirm attaches the retention info to the shared pay data and routes
 * back by matching the stored caller class name.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.view.pay.PayRetentionNewCouponLayout;
import com.obbedex.services.view.pay.PayRetentionOldCouponLayout;
import com.obbedex.services.view.pay.PayRetentionTimeLayout;

import java.io.Serializable;

/**
 * 支付挽留界面
 *
 */
public class PayRetentionFragment extends BaseFragment implements FragmentBackHandler
{
    /**
     * Arguments and the show report are only set when packet is non-null; otherwise the fragment
     * has no arguments, its fields keep their Java defaults, and bindRetentionData later receives
     * null and cancels.
     */
    public static PayRetentionFragment newInstance(final RetentionInfo packet, final LoginInfo loginInfo, final int payType, final int priceInt, final String from)
    {
        PayRetentionFragment fragment = new PayRetentionFragment();
        if (packet != null)
        {
            Bundle args = new Bundle();
            args.putSerializable("pay_retention_envelope", packet);
            args.putSerializable("extra_login_info", loginInfo);
            args.putInt("PAY_TYPE", payType);
            args.putInt("pay_price_int", priceInt);
            // The caller's fully qualified class name; confirmPayment compares it against several
            // fragment class names to decide where to go back to.
            args.putString(BaseFragment.EXTRA_FROM, from);
            fragment.setArguments(args);
            TrackHelper.reportShowPayRetentionPage(packet);
        }
        return fragment;
    }

    private TextView           mTitle;
    private PayRetentionOldCouponLayout mOldCouponLayout;
    private PayRetentionNewCouponLayout mNewCouponLayout;
    private PayRetentionTimeLayout      mTimeLayout;
    /**
     * Filled only by readArguments, so it stays null when the arguments are missing or hold
     * another type.
     */
    private RetentionInfo retentionEnvelope;

    private LoginInfo loginInfo;
    private int       payType;
    private int priceInt;

    private String from;

    /**
     * Returning true consumes the back press, so back always cancels the payment instead of
     * popping to the previous fragment.
     */
    @Override
    public boolean onBackPressed()
    {
        cancelPayment();
        return true;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        View root = inflater.inflate(ResourceUtil.getResourceId("layout", "mumu_sdk_fragment_pay_retention"), container, false);

        // Resizing needs the host reference mAc, so it is skipped when mAc is not set.
        if (mAc != null)
        {
            resizeFragmentContainer(getResources().getDimensionPixelSize(ResourceUtil.getResourceId("dimen", "mumu_sdk_new_px_pay_retention_width")),
                                    getResources().getDimensionPixelSize(ResourceUtil.getResourceId("dimen", "mumu_sdk_new_px_pay_retention_height")));
        }


        // Must run before bindRetentionData, which reads retentionEnvelope and the other fields
        // set here.
        readArguments();
        if (root != null)
        {
            bindViews(root);
        }
        bindRetentionData(retentionEnvelope);

        return root;
    }

    private void readArguments()
    {
        Bundle args = getArguments();
        if (args != null)
        {
            // The instanceof test also rejects a missing key, since null is never an instance.
            Serializable serializedRetention = args.getSerializable("pay_retention_envelope");
            if (serializedRetention instanceof RetentionInfo)
            {
                this.retentionEnvelope = (RetentionInfo) serializedRetention;
            }
            Serializable serialLoginInfo = args.getSerializable("extra_login_info");
            if (serialLoginInfo instanceof LoginInfo)
            {
                this.loginInfo = (LoginInfo) serialLoginInfo;
            }
            else
            {
                // Without login info in the arguments, the currently active login is used instead.
                this.loginInfo = SdkManager.getInstance().getActiveLogin();
            }
            // A missing pay type falls back to NEW_CONSUME, while a missing price reads as 0.
            this.payType = args.getInt("PAY_TYPE", Const.PayType.NEW_CONSUME);
            this.priceInt = args.getInt("pay_price_int");
            this.from = args.getString(BaseFragment.EXTRA_FROM);
        }

    }

    /**
     * Each view is looked up by resource name and may be absent from the layout, so every use is
     * null-checked; close is wired to cancel and confirm to confirmPayment.
     */
    private void bindViews(View root)
    {
        if (root != null)
        {
            mTitle = root.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_pay_retention_title"));
            mOldCouponLayout = root.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_pay_retention_old_coupon_layout"));
            mNewCouponLayout = root.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_pay_retention_new_coupon_layout"));
            mTimeLayout = root.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_pay_retention_time_layout"));
            View mClose = root.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_pay_retention_close_btn"));
            if (mClose != null)
            {
                mClose.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View v)
                    {
                        cancelPayment();
                    }
                });
            }
            View mConfirm = root.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_pay_retention_confirm_btn"));
            if (mConfirm != null)
            {
                mConfirm.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View v)
                    {
                        confirmPayment();
                    }
                });
            }
        }
    }

    /**
     * A null packet, or one whose needPayRetention is false, triggers cancelPayment; the title is
     * written only when packet is non-null.
     */
    private void bindRetentionData(RetentionInfo packet)
    {
        if (packet == null || !packet.needPayRetention())
        {
            cancelPayment();
        }
        if (mOldCouponLayout != null)
        {
            mOldCouponLayout.update(packet);
        }
        if (mNewCouponLayout != null)
        {
            mNewCouponLayout.update(packet);
        }
        if (mTimeLayout != null)
        {
            mTimeLayout.update(packet);
        }
        if (packet != null)
        {
            String title = buildTitle(packet);
            if (mTitle != null)
            {
                mTitle.setText(title);
            }
        }
    }

    /**
     * A non-empty server-supplied retentionTitle wins; otherwise a fixed text is chosen by
     * retentionType, and an unrecognised type yields null.
     */
    private static String buildTitle(final RetentionInfo packet)
    {
        if (packet == null)
        {
            return "";
        }
        String title = packet.retentionTitle;
        if (title != null && !title.isEmpty())
        {
            return title;
        }
        if (packet.retentionType == RetentionInfo.RETENTION_TYPE_OLD_COUPON)
        {
            return "账号内原有限时代金券优惠";
        }
        if (packet.retentionType == RetentionInfo.RETENTION_TYPE_NEW_COUPON)
        {
            RetentionInfo.CouponInfo coupon = packet.couponInfo;
            if (coupon != null)
            {
                // The discount value is concatenated into the text, so a getDiscountFloat result
                // of 8.5 produces a title containing 8.5.
                return "恭喜您获得" + coupon.getDiscountFloat() + "折优惠券";
            }
            return "恭喜您获得折扣优惠券";
        }
        if (packet.retentionType == RetentionInfo.RETENTION_TYPE_TIME)
        {
            return "确定要放弃限时优惠吗？";
        }
        return null;
    }

    /**
     * Returns silently when mAc is null. A rebate is submitted only when a pay param exists, but
     * the pay data is cleared whenever it is present. Then the host finishes with CANCELED, and
     * tracking runs last. Any exception is printed and swallowed.
     */
    private void cancelPayment()
    {
        try
        {
            final ActivityApi api = getBaseActivityApi();
            if (mAc == null)
            {
                return;
            }

            PayData payData = getPayData();
            if (payData != null)
            {
                if (getPayParam() != null)
                {
                    PayOrderHelper.submitRebate(mAc, payType, payData);
                }
                payData.clear();
            }
            // Tracking runs after finishing, so both reports still fire once the host has been
            // told to close.
            api.finishWithResult(PayResult.CANCELED, mAc);

            EventTracker.track("payment_cancel");
            TrackHelper.reportCancelPayRetention(retentionEnvelope);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Routes back to the caller named in from, carrying the retention offer in the pay data. Any
     * missing host, invalid pay data or unknown caller falls through to cancelPayment.
     */
    private void confirmPayment()
    {
        ActivityApi api = getBaseActivityApi();
        try
        {

            if (mAc != null)
            {
                PayData payData = getPayData();
                // With no pay data, or data that fails isValid, there is nothing to resume, so the
                // payment is cancelled.
                if (payData != null && payData.isValid())
                {
                    // Set before any fragment is shown, so the next screen sees the retention
                    // offer in the shared pay data.
                    payData.setPayRetention(retentionEnvelope);
                    if (from != null && from.equals(GoodsInfoFragment.class.getName()))
                    {
                        api.showFragment(GoodsInfoFragment.newInstance(loginInfo, this.payType), mAc);
                    }
                    else if (from != null && from.equals(PayQrCodeFragment.class.getName()))
                    {
                        // The QR code screen needs a pay channel; without one the user is sent to
                        // the goods page instead.
                        PayChannel payMethod = payData.payChannel;
                        if (payMethod != null)
                        {
                            // The channel is converted with Const.toLocalChannel, and the stored
                            // pay type and price are passed through unchanged.
                            api.showFragment(PayQrCodeFragment.newInstance(loginInfo,
                                                                                  Const.toLocalChannel(payMethod),
                                                                                  this.payType, this.priceInt), mAc);
                        }
                        else
                        {
                            api.showFragment(GoodsInfoFragment.newInstance(loginInfo, this.payType), mAc);
                        }
                    }
                    else if (from != null && from.equals(CloudPhonePayFragment.class.getName()))
                    {
                        // Same rule as the QR code route: no channel means falling back to the
                        // goods page.
                        PayChannel payMethod = payData.payChannel;
                        if (payMethod != null)
                        {
                            api.showFragment(CloudPhonePayFragment.newInstance(loginInfo,
                                                                                                 Const.toLocalChannel(payMethod),
                                                                                                 this.payType, this.priceInt), mAc);
                        }
                        else
                        {
                            api.showFragment(GoodsInfoFragment.newInstance(loginInfo, this.payType), mAc);
                        }
                    }
                    else if (from != null && from.equals(PayEntryFragment.class.getName()))
                    {
                        api.showFragment(PayEntryFragment.newInstance(loginInfo, this.payType), mAc);
                    }
                    else
                    {
                        // A caller class not listed above, including a null from, ends in
                        // cancellation.
                        cancelPayment();
                    }
                }
                else
                {
                    cancelPayment();
                }
            }
            else
            {
                cancelPayment();
            }

            // Runs after every branch, including those that called cancelPayment, so a cancel
            // report and a confirm report can both be sent for one click.
            TrackHelper.reportConfirmPayRetention(retentionEnvelope);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // cancel when the next fragment cannot be shown
            cancelPayment();
        }

    }
}
