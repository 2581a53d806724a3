/*
 * Lets the user pick gift cards for a pending payment and shows how much they take off the order
 * total. onCreateView inflates the layout and bindViews wires the title bar, scroll bar and
 * confirm button, building the GiftCardAdapter from the cards and total held in PayData. When the
 * adapter submits a selection, the cards go to MumuApi.useGiftCards, whose result is stored in
 * PayData and redrawn as a summary line. Confirm writes the selected cards into PayData and
 * reports RESULT_OK to the target fragment; back leaves with no result.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.view.MuMuListView;
import com.obbedex.services.view.MuMuVerticalScrollBar;
import com.obbedex.services.view.NewTitleBarView;

import java.util.List;

import org.json.JSONArray;

public class GiftCardSelectFragment extends BaseFragment implements FragmentBackHandler {

    private TextView totalView;
    private MuMuListView listView;

    /**
     * Created in initList; stays null if PayData or its pay parameters were missing, which every
     * later use checks.
     */
    private GiftCardAdapter adapter;


    /*************************** 实现 begin *********************************/


    private void bindViews(View v) {
        if (v == null) {
            return;
        }

        MuMuVerticalScrollBar scrollBar;
        View confirmBtn;
        NewTitleBarView titleBarView;

        titleBarView = (NewTitleBarView) v.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_gift_card_title_bar_view"));
        totalView = (TextView) v.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_gift_card_total_view"));

        listView = (MuMuListView) v.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_gift_card_list_view"));
        scrollBar = (MuMuVerticalScrollBar) v.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_gift_card_list_scroll_bar"));

        confirmBtn = v.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_gift_card_confirm_btn"));

        // 返回
        titleBarView.showBackButton(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWithResult(false);
            }
        });

        // 取消右侧
        titleBarView.showCloseButton(false, null);

        // 初始化礼品卡列表
        initList();

        // 滚动条设置
        Resources resources = getResources();
        scrollBar.setStyle(
                resources.getDimensionPixelSize(ResourceUtil.getResourceId("dimen", "mumu_sdk_new_px_8")),
                resources.getDimensionPixelSize(ResourceUtil.getResourceId("dimen", "mumu_sdk_new_px_60")),
                ResourceUtil.getResourceId("drawable", "mumu_sdk_normal_scrollbar"),
                ResourceUtil.getResourceId("drawable", "mumu_sdk_normal_scrollbar"));

        scrollBar.setScrollRate(0.7f);
        scrollBar.attachTo(listView);

        // 确认
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    /**
     * Summary arguments are card count, rebate and amount left, in that order; with totalAmount
     * 1000 and a rebate of 300 from two cards, the line receives 2, formatAmount(300) and
     * formatAmount(700). A null result counts as zero cards and zero rebate.
     */
    private void showSummary(GiftCardUsageResult result) {
        PayData.PayParam payParam = getPayParam();
        if (payParam != null) {
            int totalAmount = payParam.totalAmount;
            int rebate = 0;
            int cardCount = 0;
            if (result != null) {
                rebate = result.getTotalRebateInt();
                List<GiftCardUsage> cards = result.getGiftCardDataList();
                if (cards != null) {
                    cardCount = cards.size();
                }
            }

            int payAfterRebate = totalAmount - rebate;
            String rebateStr = PayOrderHelper.formatAmount(rebate);
            String payAfterRebateStr = PayOrderHelper.formatAmount(payAfterRebate);

            String fmt = getResources().getString(ResourceUtil.getResourceId("string", "mumu_sdk_select_gift_card_total"));

            String summary = String.format(fmt, cardCount, rebateStr, payAfterRebateStr);

            totalView.setText(summary);

            GiftCardAdapter adapter = this.adapter;
            if (adapter != null) {
                adapter.updateSummary(result, payAfterRebate);
            }
        }
    }

    /**
     * Marks the adapter as loading, turns the cards into a JSON array and sends them with the
     * order id and total; the loading flag is cleared on either callback path.
     */
    private void submitGiftCards(List<GiftCard> cards) {
        Activity activity = mAc;
        if (activity == null) {
            return;
        }

        PayData payData = getPayData();
        PayData.PayParam payParam = getPayParam();

        if (payData == null || payParam == null) {
            return;
        }

        int payType = getPayType();

        GiftCardAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.setLoading(true);
        }

        JSONArray array = PayOrderHelper.cardsToJson(cards);

        MumuApi.getInstance().useGiftCards(payParam.orderId, 0, payParam.totalAmount, payType, array, new ActivityCallback<GiftCardUsageResult>(activity) {

            @Override
            public void onDataLoaded(GiftCardUsageResult result) {
                super.onDataLoaded(result);

                if (GiftCardSelectFragment.this.adapter != null) {
                    GiftCardSelectFragment.this.adapter.setLoading(false);
                }

                // Kept in PayData, where the goods page and the order's parameters read it.
                PayData payData = getPayData();
                // Stored even when the fragment has since been detached, so PayData holds the
                // latest result; only the on-screen summary is skipped.
                if (payData != null) {
                    payData.setRebate(result);
                }
                if (!isAdded()) {
                    return;
                }

                showSummary(result);
            }

            // Clears the loading state before passing the message on to the parent's showToast.
            @Override
            public void showToast(String msg) {
                if (GiftCardSelectFragment.this.adapter != null) {
                    GiftCardSelectFragment.this.adapter.setLoading(false);
                }

                super.showToast(msg);
            }
        });
    }

    /**
     * Request code 3 with an empty Intent is what the target fragment receives; the back stack is
     * popped whether or not a result is sent.
     */
    private void closeWithResult(boolean ok) {
        if (ok) {
            Fragment targetFragment = getTargetFragment();
            if (targetFragment != null) {
                targetFragment.onActivityResult(3, Activity.RESULT_OK, new Intent());
            }
        }

        getActivity().getFragmentManager().popBackStack();
    }

    /**
     * If PayData or the adapter is missing, nothing is stored and the fragment stays open.
     */
    private void confirm() {
        PayData payData = getPayData();
        if (payData != null) {
            GiftCardAdapter adapter = this.adapter;
            if (adapter != null) {
                List<GiftCard> cards = adapter.getSelectedCards();
                payData.setGiftCards(cards);
                closeWithResult(true);
            }
        }
    }

    /**
     * Cards, their selectable flag and the order total all come from PayData; the adapter calls
     * back for the limit toast and for each submitted selection.
     */
    private void initList() {
        PayData payData = getPayData();
        PayData.PayParam payParam = getPayParam();
        if (payData == null || payParam == null) {
            return;
        }

        int totalAmount = payParam.totalAmount;
        List<GiftCard> cards = payData.getGiftCards();
        boolean selectable = payData.isGiftCardSelectable();

        adapter = new GiftCardAdapter(getActivityContext(), cards, selectable, totalAmount, new GiftCardAdapter.Callback() {
            @Override
            public void onLimitReached() {
                showLimitToast();
            }

            @Override
            public void onSubmit(List<GiftCard> cards) {
                submitGiftCards(cards);
            }
        });

        // Shows the rebate already kept in PayData from an earlier submit, so reopening the page
        // keeps its last summary.
        GiftCardUsageResult result = payData.getRebate();
        showSummary(result);

        listView.setAdapter(adapter);
    }


    public static GiftCardSelectFragment newInstance() {
        return new GiftCardSelectFragment();
    }

    /**
     * runOnUiThread runs the toast at once when already on the UI thread and posts it otherwise.
     */
    private void showLimitToast() {
        if (!isAdded()) {
            return;
        }

        Activity activity = mAc;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = getResources().getString(ResourceUtil.getResourceId("string", "mumu_sdk_select_gift_card_over_toast"));
                ToastUtil.showWarningDefault(msg);
            }
        });
    }


    /*************************** FragmentBackHandler 接口 begin *****************************/


    @Override
    public boolean onBackPressed() {
        // Back behaves like the title bar's back button: closes without a result.
        closeWithResult(false);
        return true;

    }


    /***************************** Override begin ***********************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(ResourceUtil.getResourceId("layout", "mumu_sdk_select_gift_card"), container, false);
        bindViews(v);
        return v;
    }
}
