/*
 * Turns a payment request carried in a URI query string into public string fields, one for each
 * named parameter. Each value stays a raw string, amounts included, and a parameter missing from
 * the URI leaves its field null. The result title, result content and goods type are also copied
 * into extras.
 */
package com.obbedex.services.external.hex;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

public class H5PayRequest {

    public String appOrderId;
    public String productId;
    public String productName;
    public String price;
    public String callbackUrl;
    public String customData;

    public String serverId;
    public String roleId;
    public String payType;
    public String payCoin;
    public String freeCoin;
    public String coinBalance;
    public String customRechargeAmount;
    public String payResultTitle;
    public String payResultContent;
    public String goodsType;

    /**
     * After construction this is never null and holds only the keys pay_result_title,
     * pay_result_content and goods_type.
     */
    public Bundle extras;

    public H5PayRequest(Uri uri) {
        appOrderId = uri.getQueryParameter("app_order_id");
        productId = uri.getQueryParameter("product_id");
        productName = uri.getQueryParameter("product_name");
        price = uri.getQueryParameter("price");
        callbackUrl = uri.getQueryParameter("callback_url");
        customData = uri.getQueryParameter("custom_data");

        serverId = uri.getQueryParameter("server_id");
        roleId = uri.getQueryParameter("role_id");
        payType = uri.getQueryParameter("pay_type");
        payCoin = uri.getQueryParameter("pay_coin");
        freeCoin = uri.getQueryParameter("free_coin");
        coinBalance = uri.getQueryParameter("coin_balance");
        customRechargeAmount = uri.getQueryParameter("custom_recharge_amount");
        payResultTitle = uri.getQueryParameter("pay_result_title");
        payResultContent = uri.getQueryParameter("pay_result_content");
        goodsType = uri.getQueryParameter("goods_type");
        SdkLog.logDebugAll("H5PayRequest", "onJsPrompt: coinBalance = " + coinBalance + "   customRechargeAmount = " + customRechargeAmount);
        extras = new Bundle();
        // A value is put only when it is non-empty, so a missing or blank parameter leaves the key
        // absent rather than storing null or an empty string.
        if (!TextUtils.isEmpty(payResultTitle)) extras.putString("pay_result_title", payResultTitle);
        if (!TextUtils.isEmpty(payResultContent)) extras.putString("pay_result_content", payResultContent);
        if (!TextUtils.isEmpty(goodsType)) extras.putString("goods_type", goodsType);
    }
}
