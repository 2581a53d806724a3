/*
 * Lists the user's bills in two tabs through a presenter, OrderRecordsPanel, which fetches pages
 * and answers through the OrderListView methods here. Tab taps and the end of the list only ask
 * the presenter for data. The screen changes only when the presenter calls back, with items, an
 * empty state, an error or the end of paging. Every callback ends any pending load-more, and the
 * tab highlight follows the bill type the presenter reports.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.usercenter.sdkcoinview.LoadMoreListView;
import com.obbedex.services.view.TitleBarView;

import java.util.List;

/**
 * 账单: the coin records (tab 0) and the orders (tab 1) that OrderRecordsPanel loads, shown
 * through BillListAdapter in a LoadMoreListView that asks for the next page at its end.
 */
public class BillFragment extends BaseFragment implements OrderListView {
    private OrderListPresenter presenter;
    private BillListAdapter adapter;
    private LoadMoreListView listView;
    private TextView coinTab;
    private TextView orderTab;
    private TextView stateView;
    /**
     * Tab whose data is on screen, 0 coin records or 1 orders. Only selectTab sets it, so
     * load-more asks for the tab last shown, not the tab last tapped.
     */
    private int currentTab = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getResourceId("layout", "mumu_sdk_uc_bill"), container, false);
        TitleBarView titleBar = (TitleBarView) view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_title_bar_view"));
        titleBar.setBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        }, getString(ResourceUtil.getResourceId("string", "mumu_sdk_bill_page_title")));
        titleBar.setCloseButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        stateView = (TextView) view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_bill_state"));
        coinTab = (TextView) view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_bill_tab_coin"));
        orderTab = (TextView) view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_bill_tab_order"));
        coinTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The highlight does not move here; it follows once the presenter shows data or an
                // empty state for that tab.
                presenter.showTab(0);
            }
        });
        orderTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.showTab(1);
            }
        });
        adapter = new BillListAdapter(getActivity());
        listView = (LoadMoreListView) view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_bill_list"));
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                presenter.loadMore(currentTab);
            }
        });
        // Created after the listeners, which read this field only when they fire; loadInitial
        // starts the first fetch.
        presenter = new OrderRecordsPanel(getActivity(), this);
        presenter.loadInitial();
        return view;
    }

    private void selectTab(int tab) {
        currentTab = tab;
        coinTab.setSelected(tab == 0);
        orderTab.setSelected(tab == 1);
    }

    @Override
    public void showItems(List<OrderInfo> items, int billType) {
        selectTab(billType);
        // Ends the list's pending load-more, so that reaching the end again can request the next
        // page.
        listView.finishLoadMore();
        stateView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        adapter.setItems(items, billType);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showEmptyState(int billType) {
        selectTab(billType);
        showState("mumu_sdk_bill_page_empty");
    }

    /**
     * No bill type comes with an error, so the tab highlight stays as it was and only the state
     * text changes.
     */
    @Override
    public void showLoadError() {
        showState("mumu_sdk_bill_page_load_error");
    }

    private void showState(String textName) {
        listView.finishLoadMore();
        listView.setVisibility(View.GONE);
        stateView.setText(ResourceUtil.getResourceId("string", textName));
        stateView.setVisibility(View.VISIBLE);
    }

    /**
     * The last page has arrived: only the loading state ends, and the items on screen stay.
     */
    @Override
    public void showLoadMoreEnd() {
        listView.finishLoadMore();
    }

    /**
     * False once the fragment is no longer added to its activity.
     */
    @Override
    public boolean isAttached() {
        return isAdded();
    }
}
