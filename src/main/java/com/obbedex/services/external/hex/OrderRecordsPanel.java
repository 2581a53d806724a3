/*
 * Loads two paged record lists for a two-tab view: virtual-coin transactions on tab 0 and orders
 * on tab 1. Both lists are converted into OrderInfo rows, and the presenter tells the view what to
 * draw. loadInitial sends both first-page requests at once, and each success callback stores its
 * list and calls dispatchResult, which draws only after both have returned. showTab redraws from
 * the cached lists without any network call, while loadMore fetches one tab's next page and
 * appends it to the cached list. Every callback returns early once the view reports it is no
 * longer attached.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.util.ResponseCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * OrderRecordsPanel 是 OrderListPresenter 的具体实现，用于获取订单和虚拟货币明细。
 */
public class OrderRecordsPanel implements OrderListPresenter {

    /**
     * Both lists stay null until a first-page response arrives with a non-null item list, and
     * loadMore appends to these same instances.
     */
    private ArrayList<OrderInfo> coinItems;
    /**
     * Each loaded flag becomes true on first-page success and false on first-page error, and
     * dispatchResult needs both to be true.
     */
    private boolean coinLoaded = false;
    private List<OrderInfo> orderItems;
    private boolean orderLoaded = false;
    private Activity activity;
    private OrderListView view;

    public OrderRecordsPanel(Activity activity, OrderListView view) {
        this.view = view;
        this.activity = activity;
    }

    /**
     * Tags each row with orderPayType 1, the same type value the view receives for tab 1; coin
     * fields are left unset, and an empty input gives an empty list.
     */
    private List<OrderInfo> convertOrders(List<OrderListResponse.OrderItem> items) {
        List<OrderInfo> result = new ArrayList<>();

        for (int index = 0; index < items.size(); ++index) {
            OrderInfo info = new OrderInfo();
            OrderListResponse.OrderItem item = items.get(index);
            info.orderPayType = 1;
            info.orderPrice = item.orderPrice;
            info.occurredTime = item.occurredTime;
            info.orderId = item.orderId;
            info.payMethod = item.payMethod;
            info.productName = item.productName;
            info.status = item.status;
            result.add(info);
        }

        return result;
    }

    /**
     * Tags each row with orderPayType 0, matching tab 0, and copies coin and orderType where the
     * order conversion copies orderPrice.
     */
    private ArrayList<OrderInfo> convertCoins(List<TransactionListResult.TransactionRecord> items) {
        ArrayList<OrderInfo> result = new ArrayList<>();

        for (int index = 0; index < items.size(); ++index) {
            OrderInfo info = new OrderInfo();
            TransactionListResult.TransactionRecord record = items.get(index);
            info.orderPayType = 0;
            info.coin = record.coin;
            info.occurredTime = record.occurredTime;
            info.orderId = record.orderId;
            info.orderType = record.orderType;
            info.payMethod = record.pay_method;
            info.productName = record.productName;
            info.status = record.status;
            result.add(info);
        }

        return result;
    }

    /**
     * Requests use 10 rows per call, so a count that is a multiple of 10 means the last page came
     * back full and more may exist. For example, 20 passes and 25 fails, which ends paging.
     */
    private boolean isPageBoundary(int size) {
        return size % 10 == 0;
    }

    /**
     * Draws nothing until both first-page requests have succeeded with non-null lists, so
     * whichever callback arrives second does the drawing. The requested tab's list wins when it is
     * non-empty; otherwise the other tab's list is shown with its own type, and the empty state
     * appears only when both are empty. Example: tab 0 with 0 coin rows and 3 order rows shows the
     * orders with type 1.
     */
    private void dispatchResult(int tab) {
        if (this.orderLoaded && this.coinLoaded && this.coinItems != null && this.orderItems != null) {
            if (tab == 0) {
                if (this.coinItems.size() > 0) {
                    this.view.showItems(this.coinItems, 0);
                    return;
                }

                if (this.orderItems.size() > 0) {
                    this.view.showItems(this.orderItems, 1);
                    return;
                }

                this.view.showEmptyState(0);
                return;
            }

            if (tab == 1) {
                if (this.orderItems.size() > 0) {
                    this.view.showItems(this.orderItems, 1);
                    return;
                }

                if (this.coinItems.size() > 0) {
                    this.view.showItems(this.coinItems, 0);
                    return;
                }

                this.view.showEmptyState(1);
            }
        }

    }

    @Override
    public void loadInitial() {
        // The two requests start without waiting for each other, and either may finish first.
        MumuApi.getInstance().queryTransactions(0, 10, new ResponseCallback<TransactionListResult>(this.activity) {
            @Override
            public void onSuccess(TransactionListResult result) {
                if (!view.isAttached()) return;
                coinLoaded = true;
                if (result != null) {
                    ArrayList<TransactionListResult.TransactionRecord> items = result.items;
                    if (items != null) {
                        coinItems = convertCoins(items);
                    }
                }

                // Both callbacks pass tab 0, so the first display prefers coin records.
                dispatchResult(0);
            }

            @Override
            public void onError(int code, String message) {
                if (!view.isAttached()) return;
                // After an error the flag stays false, so dispatchResult never draws and only the
                // error state shows.
                coinLoaded = false;
                view.showLoadError();
            }
        });
        MumuApi.getInstance().queryOrders(0, 10, new ResponseCallback<OrderListResponse>(this.activity) {
            @Override
            public void onSuccess(OrderListResponse result) {
                if (!view.isAttached()) return;
                orderLoaded = true;
                if (result != null) {
                    ArrayList<OrderListResponse.OrderItem> items = result.items;
                    if (items != null) {
                        orderItems = convertOrders(items);
                    }
                }

                dispatchResult(0);
            }

            @Override
            public void onError(int code, String message) {
                if (!view.isAttached()) return;
                orderLoaded = false;
                view.showLoadError();
            }
        });
    }

    /**
     * Uses only cached data, and a null list is treated the same as an empty one.
     */
    @Override
    public void showTab(int tab) {
        if (tab == 0) {
            if (this.coinItems != null && this.coinItems.size() > 0) {
                this.view.showItems(this.coinItems, 0);
                return;
            }

            this.view.showEmptyState(0);
        } else if (tab == 1) {
            if (this.orderItems != null && this.orderItems.size() > 0) {
                this.view.showItems(this.orderItems, 1);
                return;
            }

            this.view.showEmptyState(1);
        }

    }

    @Override
    public void loadMore(int tab) {
        if (tab == 0) {
            // Fetches only when the tab holds a non-empty multiple of 10 rows. The first argument
            // is the row count divided by 10, where loadInitial passed 0, so 10 rows request with
            // 1 and 20 rows with 2.
            if (this.coinItems != null && this.coinItems.size() != 0 && this.isPageBoundary(this.coinItems.size())) {
                MumuApi.getInstance().queryTransactions(this.coinItems.size() / 10, 10, new ResponseCallback<TransactionListResult>(this.activity) {
                    @Override
                    public void onSuccess(TransactionListResult result) {
                        if (!view.isAttached()) return;
                        if (result != null && result.items != null) {
                            List<OrderInfo> converted = convertCoins(result.items);
                            if (converted.size() > 0) {
                                // Appends to the cached list and hands the whole list back to the
                                // view, not just the new rows.
                                coinItems.addAll(converted);
                                view.showItems(coinItems, 0);
                                return;
                            }
                        }

                        // A null or empty response is treated as the end of the list.
                        view.showLoadMoreEnd();
                    }

                    @Override
                    public void onError(int code, String message) {
                        if (!view.isAttached()) return;
                        // A failed page also ends paging for this call.
                        view.showLoadMoreEnd();
                    }
                });
            } else {
                this.view.showLoadMoreEnd();
            }
        } else if (tab == 1) {
            // Orders follow the same paging rule as coin records.
            if (this.orderItems != null && this.orderItems.size() != 0 && this.isPageBoundary(this.orderItems.size())) {
                MumuApi.getInstance().queryOrders(this.orderItems.size() / 10, 10, new ResponseCallback<OrderListResponse>(this.activity) {
                    @Override
                    public void onSuccess(OrderListResponse result) {
                        if (!view.isAttached()) return;
                        if (result != null && result.items != null) {
                            List<OrderInfo> converted = convertOrders(result.items);
                            if (converted.size() > 0) {
                                orderItems.addAll(converted);
                                view.showItems(orderItems, 1);
                                return;
                            }
                        }

                        view.showLoadMoreEnd();
                    }

                    @Override
                    public void onError(int code, String message) {
                        if (!view.isAttached()) return;
                        view.showLoadMoreEnd();
                    }
                });
            } else {
                this.view.showLoadMoreEnd();
            }
        }

    }
}
