package com.obbedex.services.external.hex;

public class OrderInfo2 {
  @JsonKey("product_name")
  @Expose2
  public String productName;
  @JsonKey("orderid")
  @Expose2
  public String orderId;
  @JsonKey("order_price")
  @Expose2
  public double orderPrice;
  @JsonKey("status")
  @Expose2
  public int status;
  @JsonKey("occurred_time")
  @Expose2
  public String occurredTime;
  @JsonKey("coin")
  @Expose2
  public int coin;
  @JsonKey("order_pay_type")
  @Expose2
  public int orderPayType;
  @JsonKey("order_type")
  @Expose2
  public int orderType;
  @JsonKey("pay_method")
  @Expose2
  public String payMethod;
}
