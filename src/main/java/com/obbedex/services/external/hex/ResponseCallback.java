package com.obbedex.services.external.hex;

/**
 * Answer of a pay-server request sent through HttpClient. An empty body means the request failed.
 * Returns true when the answer was consumed.
 */
public interface ResponseCallback {
    boolean onResponse(String body, String tag);
}
