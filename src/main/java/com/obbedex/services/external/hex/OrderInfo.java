/*
 * Holds one order record. Each public field has a FieldKey with a snake-case key and an Expose2
 * mark: product name, order id, price, status, time, coin, pay type, order type and pay method.
 */
package com.obbedex.services.external.hex;

public class OrderInfo {
  @FieldKey("product_name")
  @Expose2
  public String productName;
  @FieldKey("orderid")
  @Expose2
  public String orderId;
  @FieldKey("order_price")
  @Expose2
  public double orderPrice;
  @FieldKey("status")
  @Expose2
  public int status;
  @FieldKey("occurred_time")
  @Expose2
  public String occurredTime;
  @FieldKey("coin")
  @Expose2
  public int coin;
  @FieldKey("order_pay_type")
  @Expose2
  public int orderPayType;
  @FieldKey("order_type")
  @Expose2
  public int orderType;
  @FieldKey("pay_method")
  @Expose2
  public String payMethod;
}
