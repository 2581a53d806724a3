package com.obbedex.services.external.hex;

import android.content.Context;

/**
 * The pay channels' manager the SDK uses: one instance, configured on first use with the app's
 * id and key from SdkManager, paying for the account set by setAccount.
 */
public class GameAuthManager extends ChannelManager {
    private static GameAuthManager instance;
    private SdkConfig config;

    public static synchronized GameAuthManager getInstance() {
        if (instance == null) {
            instance = new GameAuthManager();
        }
        return instance;
    }

    @Override
    public void initSdk(Context context, String payNo, String signKey) {
        config = new SdkConfig(payNo, signKey, "mumu");
        init(context, config, new InitCallback() {
            @Override
            public void initCallBack(int code, String msg, PayChannel[] payList) {
                UniMatrixLogger.debug("initSdk code:" + code + ",msg:" + msg);
            }
        });
    }

    /**
     * Sets the account later orders are created for: the game user id and its pay token.
     */
    public void setAccount(Context context, String gameUid, String matrixToken) {
        if (config == null) {
            initSdk(context, SdkManager.getAppId(), SdkManager.getAppKey());
        }
        PayConstants.userId = gameUid == null ? "" : gameUid;
        PayConstants.loginToken = matrixToken == null ? "" : matrixToken;
    }

    /** After a login: the logged-in game user becomes the pay account. */
    public void authorize(Context context, String gameUid, String matrixToken) {
        setAccount(context, gameUid, matrixToken);
    }

    public void pay(Context context, PayChannel method, String orderId, double orderPrice, String orderCurrency,
                    String productId, String productName, PayParams payParams, PayCallback callback, StatusQueryable statusQueryable) {
        payWithOrder(context, method, orderId, orderPrice, orderCurrency, productId, productName, payParams, callback, statusQueryable);
    }

    /**
     * Resumes the channel's last order (QR polling) instead of creating a new one.
     */
    public void resumePay(Context context, PayChannel method, PayCallback callback, StatusQueryable statusQueryable) {
        payByChannel(context, method, callback, statusQueryable);
    }
}
