/*
 * A ListView that watches its own scrolling and, when scrolling comes to rest on the last row,
 * adds a footer view and calls the registered listener to fetch more rows. The loading flag blocks
 * further requests until the caller calls finishLoadMore, which clears the flag and removes the
 * footer again. onScroll records the latest total item count, and onScrollStateChanged compares
 * that count with the last visible position.
 */
package com.obbedex.services.usercenter.sdkcoinview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.obbedex.services.external.hex.ResourceUtil;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Set when a load starts and cleared only by finishLoadMore, so each load needs a matching
     * finishLoadMore call before another can start.
     */
    private boolean loading = false;
    private View footerView;
    /**
     * Most recent total reported by onScroll, read later in onScrollStateChanged.
     */
    private int totalItemCount;
    private LoadMoreListener loadMoreListener;
    private Context context;

    public LoadMoreListView(Context context) {
        super(context);
        initView(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflated with no parent, so the footer stays detached and can be added and removed on
        // each load cycle.
        footerView = LayoutInflater.from(context).inflate(ResourceUtil.getResourceId("layout",
                "mumu_sdk_list_foot_view"), null);
        setOnScrollListener(this);
    }

    public void finishLoadMore() {
        loading = false;
        removeFooterView(footerView);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // With a total of 20, a load fires only when position 19 is visible at the moment
        // scrolling goes idle.
        int lastVisibleItem = view.getLastVisiblePosition();
        // Scrolling stopped at the last item: show the footer and request more data
        if (!loading && scrollState == OnScrollListener.SCROLL_STATE_IDLE && lastVisibleItem == totalItemCount - 1) {
            loading = true;
            addFooterView(footerView);
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        }
    }

    public void setOnLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }


    public interface LoadMoreListener {
        void onLoadMore();
    }
}
