/*
 * Keeps one pay handler per PayChannel, taken from PayHandlerFactory when the manager is built,
 * and sends each operation to the handler for the requested channel. init starts the shared
 * HttpClient, gives each handler the config and merges the channels the handlers report into one
 * result. payWithOrder and payByChannel forward payments, checkAllPayResults forwards resume to
 * every handler, and releaseChannel and destroy tear down. Subclasses supply only initSdk. destroy
 * nulls the channels map, so no other method may be called on the instance afterwards.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public abstract class ChannelManager {

    /**
     * Holds only channels for which the factory returned a non-null handler; each entry point logs
     * keys that are absent.
     */
    protected HashMap<PayChannel, BasePayManager> channels;

    public void destroy() {
        channels.clear();
        channels = null;

        // Uses the same tag as init, so this releases the client that init set up.
        HttpClient.getInstance("UniMatrixSDK")
                .release();

        PayHandlerFactory.clearHandlers();
    }

    public ChannelManager() {
        channels = new HashMap<PayChannel, BasePayManager>();
        for (PayChannel payMethod : PayChannel.values()) {
            // Channels without a handler are logged and left out of the map rather than stored as
            // null.
            if (PayHandlerFactory.getHandler(payMethod) == null) {
                UniMatrixLogger.debug("ChannelFactory.createChannel " + payMethod + " null");
            } else {
                channels.put(payMethod, PayHandlerFactory.getHandler(payMethod));
            }
        }
    }

    public void payByChannel(final Context context, PayChannel payMethod, PayCallback callback, StatusQueryable statusQueryable) {
        BasePayManager manager;
        // Exceptions from the handler's pay are caught and printed, so a failing channel does not
        // reach the caller.
        try {
            if (channels.containsKey(payMethod)) {
                manager = channels.get(payMethod);
                if (manager != null) {
                    manager.pay(context, payMethod, callback, statusQueryable);
                }
            } else {
                UniMatrixLogger.info("not instance " + payMethod);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void initSdk(Context context, String payNo, String signKey);

    public void payWithOrder(Context context, PayChannel method,
                      String orderId,
                      double orderPrice, String orderCurrency,
                      String productId, String productName,
                      PayParams payExtra, PayCallback callback, StatusQueryable statusQueryable) {
        if (channels.containsKey(method)) {
            final PayManager manager = channels.get(method);
            UniMatrixLogger.debug(String.format("channel:%s,userId:%s,orderId:%s,orderPrice:%s,orderCurreny:%s,productId:%s,productName:%s,payConfig:%s", method, PayConstants.userId, orderId, orderPrice, orderCurrency, productId, productName, payExtra));
            manager.payWithOrder(context, method, orderId, orderPrice, orderCurrency, productId, productName, payExtra, callback, statusQueryable);
        } else {
            UniMatrixLogger.info("not instance " + method);
        }
    }

    public void init(Context context, SdkConfig config, InitCallback callback) {
        HttpClient.getInstance("UniMatrixSDK")
                .init(context, new ResponseCallback() {
                    @Override
                    public boolean onResponse(String tag, String content) {
                        return false;
                    }
                });
        BasePayManager manager;
        final List<PayChannel> supported = new ArrayList<PayChannel>();

        // Each handler's InitCallback adds the channels it reports. Only reports delivered before
        // the loop ends are counted in the result below.
        for (PayChannel payMethod : channels.keySet()) {
            manager = channels.get(payMethod);
            manager.initConfig(config);
            manager.init(context, new InitCallback() {
                @Override
                public void initCallBack(int code, String msg, PayChannel[] methods) {
                    if (methods != null && methods.length != 0)
                        supported.addAll(Arrays.asList(methods));
                }
            });
        }

        // Defaults to code 0, message fail and an empty array. Any collected channel switches the
        // result to code 1; for example, two handlers reporting one channel each give code 1 and a
        // two-element array.
        int code = 0;
        String msg = "fail";
        PayChannel[] methods = new PayChannel[supported.size()];
        if (!supported.isEmpty()) {
            code = 1;
            msg = "success";
            supported.toArray(methods);
        }

        callback.initCallBack(code, msg, methods);

    }

    public void releaseChannel(PayChannel channel) {
        BasePayManager manager;
        try {
            if (channels.containsKey(channel)) {
                manager = channels.get(channel);
                if (manager != null) {
                    manager.onDestroy();
                }
            } else {
                UniMatrixLogger.info("not instance " + channel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkAllPayResults() {
        BasePayManager manager;
        // Calls onResume on every handler in the map so each can look up its pending payment
        // result.
        for (PayChannel payMethod : channels.keySet()) {
            manager = channels.get(payMethod);
            manager.onResume();
        }
    }

}
