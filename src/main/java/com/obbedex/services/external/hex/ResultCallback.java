/*
 * Callback that delivers either a finished result or the exception that stopped the work.
 */
package com.obbedex.services.external.hex;

public interface ResultCallback<T> {

    void onFinish(T result);

    void onException(java.lang.Exception exception);
}
