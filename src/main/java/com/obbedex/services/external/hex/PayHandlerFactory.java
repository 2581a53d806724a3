/*
 * Maps a payment channel to a shared handler: the two Alipay channels share one instance and the
 * two WeChat channels another. Handlers are rebuilt on demand after clearHandlers drops them, and
 * any other channel gets null.
 */
package com.obbedex.services.external.hex;

public class PayHandlerFactory {

    private static BasePayManager aliPayHandler = new AliPayChannel();
    private static BasePayManager wechatPayHandler = new WeixinChannel();

    public static BasePayManager getHandler(PayChannel payMethod) {
        // A null payMethod makes the switch throw NullPointerException.
        switch (payMethod) {
            case ALIAPPPAY:
            case ALISUPERQRPAY: {
                // Null only after clearHandlers; the next request then builds a new instance.
                if (aliPayHandler == null) {
                    aliPayHandler = new AliPayChannel();
                }
                return aliPayHandler;
            }
            case WEIXINQRPAY:
            case WEIXINH5PAY: {
                if (wechatPayHandler == null) {
                    wechatPayHandler = new WeixinChannel();
                }
                return wechatPayHandler;
            }
            default:
                return null;
        }
    }

    public static void clearHandlers() {
        aliPayHandler = null;
        wechatPayHandler = null;
    }
}
