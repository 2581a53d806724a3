/*
 * Shows an "old coupon" retention card with the order's discounted price, its struck-through
 * original price, the rebate and a coupon label. update() shows the card only for the old-coupon
 * retention type and then hands the whole RetentionInfo to bindOrder. bindOrder fills the price
 * views from orderInfo and the label from couponInfo. These two parts are independent, so either
 * can be absent. As in the other cards, the views are looked up once after inflating, and every
 * write is null-guarded.
 */
package com.obbedex.services.view.pay;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.external.hex.RetentionInfo;
import com.obbedex.services.external.hex.ResourceUtil;

public class PayRetentionOldCouponLayout extends RelativeLayout
{
    private TextView nameView;
    private TextView newPriceView;
    private TextView originPriceView;
    private TextView rebateView;

    public PayRetentionOldCouponLayout(Context context)
    {
        super(context);
        init();
    }

    public PayRetentionOldCouponLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public PayRetentionOldCouponLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Always prints two decimals after a currency sign. For example, 1205 gives "￥12.05" and 1200
     * gives "￥12.00", unlike the optional-decimal format in the new-coupon card.
     */
    private static StringBuilder buildPriceText(int price)
    {
        int yuan = price / 100;
        int fen = price % 100;
        StringBuilder builder = new StringBuilder();
        builder.append("\uffe5");
        builder.append(yuan);
        builder.append(".");
        if (fen < 10)
        {
            builder.append("0");
        }
        builder.append(fen);
        return builder;
    }

    /**
     * Same two-decimal format as buildPriceText, with a fixed label placed before the currency
     * sign.
     */
    private static StringBuilder buildRebateText(int price)
    {
        int yuan = price / 100;
        int fen = price % 100;
        StringBuilder builder = new StringBuilder();
        builder.append("优惠 \uffe5");
        builder.append(yuan);
        builder.append(".");
        if (fen < 10)
        {
            builder.append("0");
        }
        builder.append(fen);
        return builder;
    }

    /**
     * Catching keeps inflate failures out of the constructor, leaving the view fields null.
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
        int layoutResId = ResourceUtil.getResourceId("layout", "mumu_sdk_layout_pay_retention_old_coupon");
        View view = inflater.inflate(layoutResId, this, true);

        if (view == null)
        {
            return;
        }

        int id = ResourceUtil.getResourceId("id", "mumu_sdk_pay_retention_old_coupon_new_price");
        newPriceView = view.findViewById(id);

        id = ResourceUtil.getResourceId("id", "mumu_sdk_pay_retention_old_coupon_origin_price");
        originPriceView = view.findViewById(id);

        id = ResourceUtil.getResourceId("id", "mumu_sdk_pay_retention_old_coupon_name");
        nameView = view.findViewById(id);

        id = ResourceUtil.getResourceId("id", "mumu_sdk_pay_retention_old_coupon_rebate");
        rebateView = view.findViewById(id);
    }

    /**
     * If orderInfo or couponInfo is null, that section is skipped and its views keep whatever text
     * they had before.
     */
    private void bindOrder(RetentionInfo retention)
    {
        if (retention == null)
        {
            return;
        }

        RetentionInfo.OrderInfo order = retention.orderInfo;
        if (order != null)
        {
            int rebate = order.rebate;
            int originAmount = order.orderPrice;
            // The shown price is the order price minus the rebate. For example, 3000 and 500 give
            // 2500, shown as "25.00".
            int actualAmount = originAmount - rebate;

            if (newPriceView != null)
            {
                int yuan = actualAmount / 100;
                int fen = actualAmount % 100;
                // Uses two decimals but no currency sign, unlike the original-price and rebate
                // texts.
                StringBuilder actualAmountStr = new StringBuilder();
                actualAmountStr.append(yuan);
                actualAmountStr.append(".");
                if (fen < 10)
                {
                    actualAmountStr.append("0");
                }
                actualAmountStr.append(fen);
                newPriceView.setText(actualAmountStr);
            }

            if (originPriceView != null)
            {
                originPriceView.setText(buildPriceText(originAmount));
                // Adds strike-through to the existing paint flags instead of replacing them, so
                // other flags stay set.
                originPriceView.setPaintFlags(originPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            if (rebateView != null)
            {
                rebateView.setText(buildRebateText(rebate));
            }
        }

        RetentionInfo.CouponInfo coupon = retention.couponInfo;
        if (coupon != null)
        {
            String name;
            // A discount coupon gets its discount value plus a suffix; every other type gets one
            // fixed label.
            if (coupon.couponType == RetentionInfo.COUPON_TYPE_DISCOUNT)
            {
                name = coupon.getDiscountFloat() + " 折券";
            }
            else
            {
                name = "满减券";
            }
            if (nameView != null)
            {
                nameView.setText(name);
            }
        }
    }

    /**
     * Any retention type other than RETENTION_TYPE_OLD_COUPON, or null, hides the card and stops
     * there.
     */
    public void update(RetentionInfo retention)
    {
        try
        {
            if ((retention == null) ||
                    (retention.retentionType != RetentionInfo.RETENTION_TYPE_OLD_COUPON))
            {
                setVisibility(GONE);
                return;
            }

            setVisibility(VISIBLE);
            bindOrder(retention);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
