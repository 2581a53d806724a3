package com.obbedex.services.external.hex;

/**
 * Sends one HttpRequest and hands its answer, read into the request's response type, to the callback.
 */
public interface RequestExecutor {

    void execute(HttpRequest request, ResultCallback callback);
}
