package com.obbedex.services.external.hex;

import java.util.ArrayList;

/**
 * The "data" array of orders. The list starts empty rather than null.
 */
public class OrderListResponse extends BaseResponse {
    @JsonKey("data")
    @Expose2
    public ArrayList<OrderItem> items = new ArrayList<OrderItem>();

    public static class OrderItem {
        @JsonKey("orderid")
        @Expose2
        public String orderId;

        @JsonKey("pay_method")
        @Expose2
        public String pay_method;

        @JsonKey("product_name")
        @Expose2
        public String productName;

        @JsonKey("order_price")
        @Expose2
        public double orderPrice;

        @JsonKey("occurred_time")
        @Expose2
        public String occurredTime;

        @JsonKey("status")
        @Expose2
        public int status;
    }
}
