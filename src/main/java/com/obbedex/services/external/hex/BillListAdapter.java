/*
 * Feeds a list of OrderInfo bill entries to an Android list view, one row per entry, with the row
 * position used as its id. setItems supplies the list together with a bill type, and getView
 * reuses each row's views through a holder kept in the row's tag. The bill type decides which
 * amount a row shows: a goods price with pay method, or a coin count. Status text and color come
 * from two private helpers keyed on the entry's status and pay type.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BillListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Row layout follows this value: 1 shows price and pay method, any other value shows the coin
     * column.
     */
    private int billType;   // 1 商品账单 0 充值账单
    private List<OrderInfo> items = new ArrayList<>();

    public BillListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list reference and the bill type together; no change notification is sent here,
     * and the list must not be null because getCount reads its size.
     */
    public void setItems(List<OrderInfo> items, int billType) {
        this.items = items;
        this.billType = billType;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BillViewHolder viewHolder;
        View rowView;
        // A null convertView means a fresh row: its six text views are looked up once and stored
        // in the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            viewHolder = new BillViewHolder();
            rowView = inflater.inflate(ResourceUtil.getResourceId("layout", "mumu_sdk_bill_item_view"), parent, false);
            viewHolder.nameView = (TextView) rowView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_bill_item_name"));
            viewHolder.timeView = (TextView) rowView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_bill_item_time"));
            viewHolder.sdkCoinView = (TextView) rowView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_bill_item_sdk_coin_num"));
            viewHolder.normalCoinView = (TextView) rowView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_bill_item_normal_coin_num"));
            viewHolder.payMethodView = (TextView) rowView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_bill_item_pay_method_name"));
            viewHolder.statusView = (TextView) rowView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_bill_item_status"));
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (BillViewHolder) convertView.getTag();
            rowView = convertView;
        }

        OrderInfo orderInfo = items.get(position);
        // A null entry leaves the row's views as they were before.
        if (orderInfo != null) {
            viewHolder.nameView.setText(orderInfo.productName);
            viewHolder.timeView.setText(orderInfo.occurredTime);
            if (billType == 1) {
                viewHolder.sdkCoinView.setVisibility(View.GONE);
                viewHolder.normalCoinView.setVisibility(View.VISIBLE);
                viewHolder.payMethodView.setVisibility(View.VISIBLE);
                viewHolder.normalCoinView.setText(context.getString(ResourceUtil.getResourceId("string", "mumu_sdk_bill_page_goods_price_format"), String.valueOf(orderInfo.orderPrice)));
                viewHolder.payMethodView.setText(orderInfo.payMethod);
            } else {
                viewHolder.sdkCoinView.setVisibility(View.VISIBLE);
                viewHolder.normalCoinView.setVisibility(View.GONE);
                viewHolder.payMethodView.setVisibility(View.GONE);
                // Recharge rows use the plain format when orderType is 0 and the alternative
                // format for any other orderType; both receive the coin count as text.
                if (orderInfo.orderType == 0) {
                    viewHolder.sdkCoinView.setText(context.getString(ResourceUtil.getResourceId("string", "mumu_sdk_bill_page_recharge_price_format"), String.valueOf(orderInfo.coin)));
                } else {
                    viewHolder.sdkCoinView.setText(context.getString(ResourceUtil.getResourceId("string", "mumu_sdk_bill_page_recharge_price_format_other"), String.valueOf(orderInfo.coin)));
                }
            }
            viewHolder.statusView.setText(getStatusText(orderInfo.status, orderInfo.orderPayType));
            viewHolder.statusView.setTextColor(getStatusColor(orderInfo.status));
        }
        return rowView;
    }

    /**
     * Any nonzero status, 1 included, gets the brand color; only status 0 gets the bill-status
     * color.
     */
    private int getStatusColor(int status) {
        return (status == 1 || status != 0) ? context.getResources().getColor(ResourceUtil.getResourceId("color", "mumu_sdk_global_brand")) : context.getResources().getColor(ResourceUtil.getResourceId("color", "mumu_sdk_global_bill_status"));
    }

    /**
     * payType 1 with status 1 gives 成功, payType 0 with status 1 gives 支付成功, status 0 gives 未完成
     * under either; any other pay type or status, such as status 2, falls through to 未知.
     */
    private String getStatusText(int status, int payType) {
        if (payType == 1) {
            if (status == 0) {
                return "未完成";
            }
            if (status == 1) {
                return "成功";
            }
        } else if (payType == 0) {
            if (status == 0) {
                return "未完成";
            }
            if (status == 1) {
                return "支付成功";
            }
        }
        return "未知";
    }

    private static class BillViewHolder {
        TextView nameView, timeView, sdkCoinView, normalCoinView, payMethodView, statusView;

        private BillViewHolder() {
        }
    }
}
