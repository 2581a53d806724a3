/*
 * Three outcomes of a request awaiting a reply: reply message, timeout, or error text.
 */
package com.obbedex.services.cloudphone.protocol;

/**
 * 观察收到的来自云手机/桌面侧的协议消息。
 */
public interface CloudPhoneRespCallback {
    void onRespMsgReceived(CloudPhoneMsg msg);

    void onTimeout();

    void onError(String message);
}
