/*
 * Backs the gift card list with its own set of picked cards, the server's last rebate result and
 * the amount still to pay. A tap runs toggle, which changes the picks, redraws the list and sends
 * a copy of the picks to onSubmit. The owner marks the request with setLoading and passes the
 * answer to updateSummary, which stores it and redraws each row with that card's rebate.
 * payAfterRebate starts as the order total and only changes through updateSummary.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The gift cards of the gift card picker. A tap picks or drops a card and hands the new choice to
 * the callback, which asks the server for the rebate; while it asks, taps are ignored. Once the
 * picked cards cover the whole order, picking one more reports the limit instead.
 */
public class GiftCardAdapter extends BaseAdapter {

    public interface Callback {
        void onLimitReached();

        void onSubmit(List<GiftCard> cards);
    }

    private final Context context;
    private final List<GiftCard> cards;
    private final boolean selectable;
    private final Callback callback;
    private final List<GiftCard> selected = new ArrayList<>();
    /**
     * Null until the first updateSummary; while it is null, every card shows no rebate.
     */
    private GiftCardUsageResult usage;
    private int payAfterRebate;
    private boolean loading;

    public GiftCardAdapter(Context context, List<GiftCard> cards, boolean selectable, int totalAmount, Callback callback) {
        this.context = context;
        // A null list is treated as an empty one.
        this.cards = cards != null ? cards : new ArrayList<GiftCard>();
        this.selectable = selectable;
        this.payAfterRebate = totalAmount;
        this.callback = callback;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /** The server's rebate for the picked cards and what is left to pay after it. */
    public void updateSummary(GiftCardUsageResult result, int payAfterRebate) {
        this.usage = result;
        this.payAfterRebate = payAfterRebate;
        notifyDataSetChanged();
    }

    public List<GiftCard> getSelectedCards() {
        return new ArrayList<>(selected);
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public GiftCard getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row view when the list passes one in.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(ResourceUtil.getResourceId("layout", "mumu_sdk_item_gift_card"), parent, false);
        final GiftCard card = cards.get(position);
        boolean isSelected = selected.contains(card);
        ((TextView) view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_gift_card_item_name"))).setText(card.getCardName());
        ((TextView) view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_gift_card_item_balance"))).setText(
                context.getString(ResourceUtil.getResourceId("string", "mumu_sdk_gift_card_item_balance"),
                        PayOrderHelper.formatAmount(card.getCardBalanceValue())));
        ((TextView) view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_gift_card_item_date"))).setText(card.getValidEndTimeFormat());
        TextView rebateView = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_gift_card_item_rebate"));
        int rebate = rebateOf(card);
        // Shown only for a picked card that the latest result gives a positive rebate, so a card
        // that was just picked shows nothing until updateSummary arrives.
        rebateView.setVisibility(isSelected && rebate > 0 ? View.VISIBLE : View.GONE);
        rebateView.setText(context.getString(ResourceUtil.getResourceId("string", "mumu_sdk_gift_card_item_rebate"),
                PayOrderHelper.formatAmount(rebate)));
        ((ImageView) view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_gift_card_item_check"))).setImageResource(
                ResourceUtil.getResourceId("drawable", isSelected ? "mumu_sdk_icon_pay_selected" : "mumu_sdk_icon_pay_no_selected"));
        view.setEnabled(selectable);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(card);
            }
        });
        return view;
    }

    private void toggle(GiftCard card) {
        // Taps made while a rebate request is out are dropped, so the picks cannot change under an
        // answer that is still pending.
        if (!selectable || loading) {
            return;
        }
        // Dropping a card is always allowed, and adding one is allowed only while something is
        // left to pay. Example: an order of 1000 that is fully covered by the picked cards has
        // payAfterRebate 0, so the next pick reports onLimitReached and changes nothing.
        if (selected.contains(card)) {
            selected.remove(card);
        } else if (payAfterRebate <= 0) {
            if (callback != null) {
                callback.onLimitReached();
            }
            return;
        } else {
            selected.add(card);
        }
        notifyDataSetChanged();
        // The callback gets a copy, so changing that list does not change the adapter's picks.
        if (callback != null) {
            callback.onSubmit(getSelectedCards());
        }
    }

    private int rebateOf(GiftCard card) {
        if (usage == null || usage.getGiftCardDataList() == null) {
            return 0;
        }
        // Usage entries are a different type, so they are matched to cards by card id; a card
        // missing from the list gets 0.
        for (GiftCardUsage use : usage.getGiftCardDataList()) {
            if (use.getCardId() != null && use.getCardId().equals(card.getCardId())) {
                return use.getCardRebateInt();
            }
        }
        return 0;
    }
}
