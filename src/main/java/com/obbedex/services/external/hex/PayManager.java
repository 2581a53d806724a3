/*
 * Contract for a payment channel. init sets the channel up and answers through InitCallback, and
 * payWithOrder starts paying one order.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

public interface PayManager {

    void init(Context context, InitCallback callback);

    void payWithOrder(final Context context, final PayChannel channel,
               String orderId, double orderPrice, String orderCurrency,
               String productId, String productName,
               PayParams extra, PayCallback callback, StatusQueryable statusQueryable);

}
