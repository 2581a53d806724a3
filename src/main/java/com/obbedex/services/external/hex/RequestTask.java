package com.obbedex.services.external.hex;

public class RequestTask implements Runnable {
    private HttpClient2 client;
    private HttpRequest request;
    private ResultCallback callback;

    public RequestTask(HttpClient2 client, HttpRequest request, ResultCallback callback) {
        this.client = client;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        client.execute(request, callback);
    }
}
