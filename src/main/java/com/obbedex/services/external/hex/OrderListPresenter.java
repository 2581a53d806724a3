package com.obbedex.services.external.hex;

/**
 * What the bills screen asks of its presenter: the first pages, a tab switch and the next page.
 * Tab 0 is the coin records, tab 1 the orders.
 */
public interface OrderListPresenter {
    void loadInitial();

    void showTab(int tab);

    void loadMore(int tab);
}
