/*
 * Stand-in: the MPay host plugin's result callback (com.netease.mpay.plugin): a result code and a
 * message. The host plugin is not on this machine.
 */
package com.netease.mpay.plugin;

public interface Callback {
    void onResult(int code, String msg);
}
