/*
 * Shows a "new coupon" retention card whose content depends on the coupon type. update() decides
 * whether the card is visible. It then calls bindCoupon, which sends a discount coupon to
 * showDiscount and any other type to showPrice. Each of those shows one group of text views and
 * hides the other. Both reuse maxView for their secondary line, and both paths also write the
 * expiry date. The child views are found once, when the constructor inflates the layout. Any of
 * them may be null, so every write checks for null first. Exceptions from inflating and from
 * updating are caught and printed rather than thrown.
 */
package com.obbedex.services.view.pay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.external.hex.RetentionInfo;
import com.obbedex.services.external.hex.ResourceUtil;

import java.util.Calendar;

public class PayRetentionNewCouponLayout extends RelativeLayout
{
    /**
     * Holds the expiry line, which is filled for both coupon types.
     */
    private TextView dateView;

    /**
     * Shown in discount mode and hidden in price mode; maxView below is visible in both modes with
     * different text.
     */
    private TextView discountUnitView;
    private TextView discountView;
    private TextView maxView;

    /**
     * Shown in price mode and hidden in discount mode.
     */
    private TextView priceUnitView;
    private TextView priceView;

    public PayRetentionNewCouponLayout(Context context)
    {
        super(context);
        init();
    }

    public PayRetentionNewCouponLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public PayRetentionNewCouponLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Builds a fixed prefix followed by year-month-day, with month and day not zero-padded.
     */
    private static String buildExpiryText(RetentionInfo.CouponInfo coupon)
    {
        // expiredTime is in seconds
        long expiry = coupon.expiredTime;
        Calendar calendar = Calendar.getInstance();
        // expiredTime is scaled from seconds to milliseconds; the Calendar uses the device's
        // default time zone and locale.
        calendar.setTimeInMillis(expiry * 1000L);

        StringBuilder builder = new StringBuilder();
        builder.append("有效期至 ");
        builder.append(calendar.get(Calendar.YEAR));
        builder.append("-");
        // Calendar.MONTH counts from zero, so one is added to show the usual month number.
        builder.append(calendar.get(Calendar.MONTH) + 1);
        builder.append("-");
        builder.append(calendar.get(Calendar.DAY_OF_MONTH));
        return builder.toString();
    }

    /**
     * Amounts are integer hundredths split into whole and fractional parts. For example, 1205
     * gives "12.05", 1250 gives "12.50" and 1200 gives just "12".
     */
    private static StringBuilder buildMinChargeText(RetentionInfo.CouponInfo coupon)
    {
        int minCharge = coupon.minimumCharges;
        int yuan = minCharge / 100;
        int fen = minCharge % 100;
        StringBuilder builder = new StringBuilder();
        builder.append("满 ");
        builder.append(yuan);
        if (fen > 0)
        {
            builder.append(".");
            // Pads single-digit hundredths so that 5 prints as ".05" and not ".5".
            if (fen < 10)
            {
                builder.append("0");
            }
            builder.append(fen);
        }
        builder.append(" 元可用");
        return builder;
    }

    /**
     * Uses the same hundredths formatting as the minimum-charge text, but with a currency-sign
     * prefix and no suffix.
     */
    private static StringBuilder buildMaxDiscountText(RetentionInfo.CouponInfo coupon)
    {
        int maxCharge = coupon.maxDiscountAmount;
        int yuan = maxCharge / 100;
        int fen = maxCharge % 100;
        StringBuilder builder = new StringBuilder();
        builder.append("最高抵扣 \uffe5");
        builder.append(yuan);
        if (fen > 0)
        {
            builder.append(".");
            if (fen < 10)
            {
                builder.append("0");
            }
            builder.append(fen);
        }
        return builder;
    }

    /**
     * Catching here keeps a failed inflate from escaping the constructor; the layout then stays
     * empty and all view fields stay null.
     */
    private void init()
    {
        try
        {
            bindViews();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void bindViews()
    {
        Context context = getContext();
        if (context == null)
        {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        int layoutResId = ResourceUtil.getResourceId("layout", "mumu_sdk_layout_pay_retention_new_coupon");
        // With attachToRoot set to true, inflate returns this layout, so the lookups below search
        // this view's own children.
        View view = inflater.inflate(layoutResId, this, true);
        if (view == null)
        {
            return;
        }

        int id = ResourceUtil.getResourceId("id", "mumu_sdk_pay_retention_new_coupon_discount_unit");
        discountUnitView = view.findViewById(id);

        id = ResourceUtil.getResourceId("id", "mumu_sdk_pay_retention_new_coupon_discount");
        discountView = view.findViewById(id);

        id = ResourceUtil.getResourceId("id", "mumu_sdk_pay_retention_new_coupon_price_unit");
        priceUnitView = view.findViewById(id);

        id = ResourceUtil.getResourceId("id", "mumu_sdk_pay_retention_new_coupon_price");
        priceView = view.findViewById(id);

        id = ResourceUtil.getResourceId("id", "mumu_sdk_pay_retention_new_coupon_max");
        maxView = view.findViewById(id);

        id = ResourceUtil.getResourceId("id", "mumu_sdk_pay_retention_new_coupon_date");
        dateView = view.findViewById(id);
    }

    /**
     * Switches the card to discount mode: discount value and unit visible, price and its unit
     * gone, and maxView showing the maximum deduction.
     */
    private void showDiscount(RetentionInfo.CouponInfo coupon)
    {
        if (coupon == null)
        {
            return;
        }

        if (discountUnitView != null)
        {
            discountUnitView.setVisibility(VISIBLE);
        }
        if (discountView != null)
        {
            discountView.setVisibility(VISIBLE);
            // Shows the String.valueOf form of getDiscountFloat, so the format is whatever Java
            // prints for that value.
            discountView.setText(String.valueOf(coupon.getDiscountFloat()));
        }

        if (priceUnitView != null)
        {
            priceUnitView.setVisibility(GONE);
        }
        if (priceView != null)
        {
            priceView.setVisibility(GONE);
        }

        if (maxView != null)
        {
            maxView.setVisibility(VISIBLE);
            maxView.setText(buildMaxDiscountText(coupon));
        }
    }

    /**
     * Switches the card to price mode: face value and unit visible, discount views gone, and
     * maxView showing the minimum spend.
     */
    private void showPrice(RetentionInfo.CouponInfo coupon)
    {
        if (coupon == null)
        {
            return;
        }

        if (priceUnitView != null)
        {
            priceUnitView.setVisibility(VISIBLE);
        }
        if (priceView != null)
        {
            priceView.setVisibility(VISIBLE);
            // parValue is in hundredths and uses the optional-decimal format: 990 shows "9.90" and
            // 1000 shows "10".
            int price = coupon.parValue;
            int yuan = price / 100;
            int fen = price % 100;
            StringBuilder builder = new StringBuilder();
            builder.append(yuan);
            if (fen > 0)
            {
                builder.append(".");
                if (fen < 10)
                {
                    builder.append("0");
                }
                builder.append(fen);
            }
            priceView.setText(builder);
        }

        if (discountView != null)
        {
            discountView.setVisibility(GONE);
        }
        if (discountUnitView != null)
        {
            discountUnitView.setVisibility(GONE);
        }

        if (maxView != null)
        {
            maxView.setVisibility(VISIBLE);
            maxView.setText(buildMinChargeText(coupon));
        }
    }

    /**
     * Expects a non-null coupon, which update guarantees. Any couponType other than the discount
     * constant is shown as a price coupon.
     */
    private void bindCoupon(RetentionInfo.CouponInfo coupon)
    {
        if (coupon.couponType == RetentionInfo.COUPON_TYPE_DISCOUNT)
        {
            showDiscount(coupon);
        }
        else
        {
            showPrice(coupon);
        }

        if (dateView != null)
        {
            // The date is set after either mode, so both coupon types show an expiry line.
            dateView.setText(buildExpiryText(coupon));
        }
    }

    /**
     * Hides the card when retention is null, its type is not RETENTION_TYPE_NEW_COUPON, or it has
     * no couponInfo. Otherwise it shows the card and fills it from the coupon.
     */
    public void update(RetentionInfo retention)
    {
        try
        {
            boolean hide = retention == null;
            RetentionInfo.CouponInfo info = null;
            if (!hide)
            {
                int type = retention.retentionType;
                info = retention.couponInfo;
                hide = type != RetentionInfo.RETENTION_TYPE_NEW_COUPON;
            }
            if (!hide)
            {
                hide = info == null;
            }
            if (hide)
            {
                setVisibility(GONE);
            }
            else
            {
                setVisibility(VISIBLE);
                bindCoupon(info);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
