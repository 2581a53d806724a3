package com.obbedex.services.external.hex;

/**
 * An order on the pay server as created or queried: the fields shared by PayOrder and the
 * records a status query returns.
 */
public class MatrixOrderQuery {
    public String appOrderId;
    public String orderId;
    public int code;
    public String message;
    public int createTime;
    public int expiredTime;
    public double orderPrice;
    public String orderCurrency;
}
