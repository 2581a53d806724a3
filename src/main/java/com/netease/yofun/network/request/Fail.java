/*
 * Callback for a failed request, given an error code and a message.
 */
package com.netease.yofun.network.request;

public interface Fail {
    void onFail(int code, String msg);
}
