package com.obbedex.services.external.hex;

import java.util.List;

/**
 * The bills screen as its presenter sees it. billType 0 is the coin records, 1 the orders.
 */
public interface OrderListView {
    void showItems(List<OrderInfo> items, int billType);

    void showEmptyState(int billType);

    void showLoadError();

    void showLoadMoreEnd();

    boolean isAttached();
}
