package com.obbedex.services.external.hex;

/** 支付结果 */
public class PayResult2 extends BaseResponse {
    @JsonName("order_id")
    @Expose2
    public String orderId;

    @JsonName("pay_result")
    @Expose2
    public int payResult;
}
