/*
 * Response model for a transaction list, whose "data" array fills TransactionRecord entries field
 * by field, following each FieldKey name.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

public class TransactionListResult extends BaseResponse {

    /**
     * Starts empty, so callers can iterate even if no data was filled in.
     */
    @FieldKey(value = "data")
    @Expose2
    public ArrayList<TransactionRecord> items = new ArrayList<>();

    /**
     * One transaction row; orderType and status stay raw ints whose meanings are not defined here.
     */
    public static class TransactionRecord {
        @FieldKey(value = "orderid")
        @Expose2
        public String orderId;

        @FieldKey(value = "product_name")
        @Expose2
        public String productName;

        @FieldKey(value = "order_type")
        @Expose2
        public int orderType;

        @FieldKey(value = "pay_method")
        @Expose2
        public String pay_method;

        @FieldKey(value = "coin")
        @Expose2
        public int coin;

        @FieldKey(value = "occurred_time")
        @Expose2
        public String occurredTime;

        @FieldKey(value = "status")
        @Expose2
        public int status;
    }


}
