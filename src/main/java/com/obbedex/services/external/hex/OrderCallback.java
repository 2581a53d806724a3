/*
 * Receives the PayOrder built after an order is created successfully.
 */
package com.obbedex.services.external.hex;

public interface OrderCallback {
    void onOrderCreated(PayOrder order);
}
