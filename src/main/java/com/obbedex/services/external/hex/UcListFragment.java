/*
 * Drives a paged list: the subclass fetches pages numbered from 0 through requestPage and turns
 * each item into a title and a detail string, while this class keeps the collected items, the next
 * page number and whether the last page was full. onCreateView resets that state and asks for page
 * 0; each load-more event of the LoadMoreListView calls loadPage again. The PageCallback appends
 * the results, advances the counter, and refreshes the adapter and the empty line. Answers that
 * arrive after the fragment is detached are dropped.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.usercenter.sdkcoinview.LoadMoreListView;
import com.obbedex.services.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * A user-centre list page (messages, gifts, coupons): title bar, a LoadMoreListView of title and
 * detail rows, and an empty line. The first page is asked for when the page is shown; the next one
 * when the list is scrolled to its end and the last page was full.
 */
public abstract class UcListFragment<T> extends BaseFragment {
    /**
     * A returned page smaller than this ends paging. With pages of 10, 10 and 3 items the list
     * asks for pages 0, 1 and 2 and holds 23 rows; after that, load-more events make no request.
     */
    public static final int PAGE_SIZE = 10;

    /** Hands one page of items (or the server's error) back to the list. */
    public interface PageCallback<T> {
        /**
         * loadPage treats a null list like an empty one: nothing is added and paging stops.
         */
        void onPage(List<T> items);

        /**
         * The message is shown as a toast and nextPage is not advanced, so the next load-more
         * event asks for the same page again.
         */
        void onFailed(String message);
    }

    /**
     * Shared by loadPage and RowAdapter. Each page is appended in arrival order, and only
     * onCreateView empties it.
     */
    private final List<T> items = new ArrayList<>();
    private final RowAdapter adapter = new RowAdapter();
    private LoadMoreListView listView;
    private TextView emptyView;
    /**
     * Zero-based; it is incremented only after a successful page.
     */
    private int nextPage = 0;
    /**
     * Starts true so that the first request is made; once false, no more requests are made until
     * the view is recreated.
     */
    private boolean lastPageFull = true;

    protected abstract int getTitleRes();

    /**
     * This class finishes the list's load-more state only inside the callback, so the state stays
     * open until one of the callback's methods is called.
     */
    protected abstract void requestPage(int page, PageCallback<T> callback);

    protected abstract String getRowTitle(T item);

    protected abstract String getRowDetail(T item);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getResourceId("layout", "mumu_sdk_uc_list_page"), container, false);
        TitleBarView titleBar = (TitleBarView) view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_title_bar_view"));
        titleBar.setBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        }, getString(getTitleRes()));
        titleBar.setCloseButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        emptyView = (TextView) view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_uc_list_empty"));
        listView = (LoadMoreListView) view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_uc_list"));
        listView.setAdapter(adapter);
        listView.setOnLoadMoreListener(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadPage();
            }
        });
        // Reset here because the fragment object can outlive its view; a new view starts again
        // from page 0 with no rows.
        items.clear();
        nextPage = 0;
        lastPageFull = true;
        loadPage();
        return view;
    }

    private void loadPage() {
        // After a short page there is nothing left to fetch, but the list's load-more state is
        // still finished.
        if (!lastPageFull) {
            listView.finishLoadMore();
            return;
        }
        requestPage(nextPage, new PageCallback<T>() {
            @Override
            public void onPage(List<T> page) {
                // A detached fragment's views and activity may be gone, so its answers are
                // ignored.
                if (!isAdded()) {
                    return;
                }
                listView.finishLoadMore();
                nextPage++;
                // A null page or one with fewer than PAGE_SIZE items marks the last page: 7 items
                // gives false, while 10 or 12 give true.
                lastPageFull = page != null && page.size() >= PAGE_SIZE;
                if (page != null) {
                    items.addAll(page);
                }
                adapter.notifyDataSetChanged();
                // The empty line shows only when no rows have arrived at all, not merely when this
                // page was empty.
                emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailed(String message) {
                if (!isAdded()) {
                    return;
                }
                listView.finishLoadMore();
                ToastUtil.showToast(getActivity(), message);
                // A failure on the first page shows the empty line; rows that are already loaded
                // stay visible.
                emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public T getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given. Both text views are set every time, so a
            // reused row never shows the text of its earlier item.
            View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                    .inflate(ResourceUtil.getResourceId("layout", "mumu_sdk_uc_list_item"), parent, false);
            T item = getItem(position);
            ((TextView) view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_uc_list_item_title"))).setText(getRowTitle(item));
            ((TextView) view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_uc_list_item_detail"))).setText(getRowDetail(item));
            return view;
        }
    }
}
