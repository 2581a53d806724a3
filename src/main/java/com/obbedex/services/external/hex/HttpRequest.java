package com.obbedex.services.external.hex;

import java.net.URI;

/**
 * One call to a server as HttpUrlConnectionClient sends it: the full address, the method, the
 * form-encoded body of a POST and the bean class the answer is read into.
 */
public class HttpRequest {
    private final String method;
    private final String url;
    private final String body;
    private final Class<?> responseType;

    public HttpRequest(String method, String url, String body, Class<?> responseType) {
        this.method = method;
        this.url = url;
        this.body = body;
        this.responseType = responseType;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public String getBody() {
        return body;
    }

    public Class<?> getResponseType() {
        return responseType;
    }

    /**
     * The path with its query, as the signature covers it: "/v1/user/info?scene=0".
     */
    public String getPathQuery() {
        URI uri = URI.create(url);
        String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
        return uri.getRawQuery() == null ? path : path + "?" + uri.getRawQuery();
    }

    /**
     * Bodies are form-encoded, so they stay ASCII on the wire.
     */
    public boolean isJsonBody() {
        return false;
    }

    /**
     * Every call carries the common headers.
     */
    public boolean isSkipCommonHeaders() {
        return false;
    }
}
