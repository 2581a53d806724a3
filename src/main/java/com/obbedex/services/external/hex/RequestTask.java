/*
 * Wraps one execute call as a Runnable so a request can be queued on an executor; the callback
 * then fires on whichever thread runs it.
 */
package com.obbedex.services.external.hex;

public class RequestTask implements Runnable {
    private RequestExecutor client;
    private HttpRequest request;
    private ResultCallback callback;

    public RequestTask(RequestExecutor client, HttpRequest request, ResultCallback callback) {
        this.client = client;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        client.execute(request, callback);
    }
}
