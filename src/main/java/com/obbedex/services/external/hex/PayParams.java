package com.obbedex.services.external.hex;

import org.json.JSONArray;

/**
 * Order parameters a pay channel sends with a new order (built by PayOrderHelper): count, names,
 * app order id, currency, product type label, and the coupons or gift cards applied.
 */
public class PayParams {
    private int productCount;
    private String productName;
    private String productDesc;
    private String orderId;
    private String currency;
    private String pointLabel;
    private JSONArray productList;
    private JSONArray extraList;
    private boolean coversAll;
    private String serverId;
    private String roleId;
    private String reserved;
    private String extra;
    private String notifyUrl;
    private long timestamp;
    private String qrPicSize;

    public void setOrderTarget(String serverId, String roleId, String notifyUrl) {
        this.serverId = serverId;
        this.roleId = roleId;
        this.notifyUrl = notifyUrl;
    }

    public void setCount(int count) {
        this.productCount = count;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /** "point" for SDK-coin products, "" otherwise; sent as the order's product_type. */
    public void setPointLabel(String pointLabel) {
        this.pointLabel = pointLabel;
    }

    public void setCoupons(JSONArray coupons) {
        this.productList = coupons;
    }

    /** The gift cards used, and whether their rebate covers the whole price. */
    public void setGiftCards(JSONArray giftCards, boolean coversAll) {
        this.extraList = giftCards;
        this.coversAll = coversAll;
    }

    public int getProductCount() {
        return productCount;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPointLabel() {
        return pointLabel;
    }

    public JSONArray getProductList() {
        return productList;
    }

    public JSONArray getExtraList() {
        return extraList;
    }

    public boolean hasExtra() {
        return coversAll;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getReserved() {
        return reserved;
    }

    /** JSON text with the QR code's width and height, or null. */
    public String getExtra() {
        return extra;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getQrPicSize() {
        return qrPicSize;
    }

    @Override
    public String toString() {
        return "PayParams{count=" + productCount + ", name=" + productName + ", orderId=" + orderId + ", currency=" + currency
                + ", type=" + pointLabel + ", coupons=" + productList + ", giftCards=" + extraList + ", coversAll=" + coversAll + "}";
    }
}
