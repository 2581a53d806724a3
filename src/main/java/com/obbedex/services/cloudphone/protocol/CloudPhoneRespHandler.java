/*
 * Single-method listener for incoming messages, with no timeout or error cases.
 */
package com.obbedex.services.cloudphone.protocol;

/**
 * 观察传入的协议消息。
 */
public interface CloudPhoneRespHandler {
    void onRespMsgReceived(CloudPhoneMsg msg);
}
