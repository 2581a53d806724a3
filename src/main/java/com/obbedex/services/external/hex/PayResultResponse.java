/*
 * Pay result answer: order id and pay_result code read from JSON.
 */
package com.obbedex.services.external.hex;

/** 支付结果 */
public class PayResultResponse extends BaseResponse {
    @FieldKey("order_id")
    @Expose2
    public String orderId;

    @FieldKey("pay_result")
    @Expose2
    public int payResult;
}
