/*
 * Plain holder for one order a game passes to pay. PackInApiImpl reads the order price, the ids,
 * the goods name, the notify address and the reserved string from it, then hands the same object
 * back in onPay. Every field is null or 0 until set.
 */
package com.netease.yofun.external.data;

/**
 * One order; prices are in fen (cents).
 */
public class PayInfo {
  private String gameOrderId;
  private String goodsId;
  private String goodsName;
  private int goodsCount;
  /**
   * Unit price in fen; PackInApiImpl does not send it to the SDK.
   */
  private int goodsPrice;
  /**
   * Order total in fen; PackInApiImpl turns it into yuan with two decimals, so 648 becomes "6.48",
   * and that is the amount the SDK gets.
   */
  private int orderPrice;
  /**
   * Also in fen; the amount sent to the SDK comes from orderPrice, not from this field.
   */
  private int actualPrice;
  private String currency;
  /**
   * Passed to the SDK's pay call as it is.
   */
  private String notifyUrl;
  /**
   * Passed to the SDK with the order as it is.
   */
  private String reserved;

  public String getGameOrderId() {
    return gameOrderId;
  }

  public void setGameOrderId(String gameOrderId) {
    this.gameOrderId = gameOrderId;
  }

  public String getGoodsId() {
    return goodsId;
  }

  public void setGoodsId(String goodsId) {
    this.goodsId = goodsId;
  }

  public String getGoodsName() {
    return goodsName;
  }

  public void setGoodsName(String goodsName) {
    this.goodsName = goodsName;
  }

  public int getGoodsCount() {
    return goodsCount;
  }

  public void setGoodsCount(int goodsCount) {
    this.goodsCount = goodsCount;
  }

  public int getGoodsPrice() {
    return goodsPrice;
  }

  public void setGoodsPrice(int goodsPrice) {
    this.goodsPrice = goodsPrice;
  }

  public int getOrderPrice() {
    return orderPrice;
  }

  public void setOrderPrice(int orderPrice) {
    this.orderPrice = orderPrice;
  }

  public int getActualPrice() {
    return actualPrice;
  }

  public void setActualPrice(int actualPrice) {
    this.actualPrice = actualPrice;
  }

  public String getCurrency() {
    return currency;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  public String getNotifyUrl() {
    return notifyUrl;
  }

  public void setNotifyUrl(String notifyUrl) {
    this.notifyUrl = notifyUrl;
  }

  public String getReserved() {
    return reserved;
  }

  public void setReserved(String reserved) {
    this.reserved = reserved;
  }
}
