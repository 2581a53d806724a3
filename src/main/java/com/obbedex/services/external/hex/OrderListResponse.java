/*
 * Response model for an order list: the "data" array maps to items, and each item carries order
 * id, payment method, product name, price, time and a numeric status under the keys named in
 * FieldKey.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

public class OrderListResponse extends BaseResponse {
    @FieldKey("data")
    @Expose2
    public ArrayList<OrderItem> items = new ArrayList<OrderItem>();

    public static class OrderItem {
        @FieldKey("orderid")
        @Expose2
        public String orderId;

        @FieldKey("pay_method")
        @Expose2
        public String payMethod;

        @FieldKey("product_name")
        @Expose2
        public String productName;

        @FieldKey("order_price")
        @Expose2
        public double orderPrice;

        @FieldKey("occurred_time")
        @Expose2
        public String occurredTime;

        @FieldKey("status")
        @Expose2
        public int status;
    }
}
