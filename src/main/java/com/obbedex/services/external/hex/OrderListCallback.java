package com.obbedex.services.external.hex;

import java.util.List;

/**
 * Receives the orders a status query found; an empty list when nothing came back.
 */
public interface OrderListCallback {
    void onOrdersLoaded(List<SimpleRecord> orders);
}
