package com.obbedex.services.external.hex;

import java.util.ArrayList;

public class TransactionListResult extends BaseResponse {

    /**
     * Starts as an empty list, so the field is non-null until parsing assigns it.
     */
    @JsonKey(value = "data")
    @JsonExpose
    public ArrayList<TransactionRecord> items = new ArrayList<>();

    /**
     * orderId and occurredTime stay strings exactly as received; nothing here converts them to
     * numbers or dates.
     */
    public static class TransactionRecord {
        @JsonKey(value = "orderid")
        @JsonExpose
        public String orderId;

        @JsonKey(value = "product_name")
        @JsonExpose
        public String productName;

        @JsonKey(value = "order_type")
        @JsonExpose
        public int orderType;

        @JsonKey(value = "pay_method")
        @JsonExpose
        public String pay_method;

        @JsonKey(value = "coin")
        @JsonExpose
        public int coin;

        @JsonKey(value = "occurred_time")
        @JsonExpose
        public String occurredTime;

        @JsonKey(value = "status")
        @JsonExpose
        public int status;
    }


}
