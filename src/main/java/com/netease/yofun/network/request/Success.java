/*
 * Callback for a successful request, given the parsed response of type T.
 */
package com.netease.yofun.network.request;

public interface Success<T> {
    void onSuccess(T data);
}
