/*
 * Sends one signed request over HttpURLConnection and reports the outcome through a callback.
 * Common headers, a random nonce and a seconds timestamp are set on the connection and collected
 * in insertion order. RequestSigner turns those headers, the method, the path-and-query and the
 * POST body into the X-Client-Sign header. The body is then written for POST, and a success status
 * is read as text and parsed into the request's response type. Every other status or I/O failure
 * reaches callback.onException, and since the connection lives only within one call, an instance
 * holds just its two timeouts.
 */
package com.obbedex.services.external.hex;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpUrlConnectionClient implements RequestExecutor {
    /**
     * Milliseconds given to setReadTimeout; the no-argument constructor uses 5000 for both
     * timeouts.
     */
    private int readTimeoutMs;
    private int connectTimeoutMs;

    public HttpUrlConnectionClient() {
        this.readTimeoutMs = 5000;
        this.connectTimeoutMs = 5000;
    }

    public HttpUrlConnectionClient(int readTimeoutMs, int connectTimeoutMs) {
        this.readTimeoutMs = readTimeoutMs;
        this.connectTimeoutMs = connectTimeoutMs;
    }

    /**
     * Blocks the calling thread until the response is read, so it belongs on a worker thread such
     * as RequestTask; with a null callback the request still runs and its result is dropped.
     */
    @Override
    public void execute(HttpRequest request, ResultCallback callback) {
        SdkLog.logDebugAll("request url: " + request.getUrl());

        HttpURLConnection conn = null;
        BufferedReader reader = null;
        try {
            URL url = new URL(request.getUrl());
            conn = (HttpURLConnection) url.openConnection();

            // Common headers first, then the headers covered by the signature
            Map<String, String> headers = new LinkedHashMap<>();
            if (!request.isSkipCommonHeaders()) {
                LinkedHashMap<String, String> headerMap = AppConfig.getCommonHeaders();
                if (headerMap != null && !headerMap.isEmpty()) {
                    for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                        conn.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                    // Copied into the signed map right after being set on the connection, so every
                    // common header sent is also signed.
                    headers.putAll(headerMap);
                }
            }

            // Added both as a header and to the signed map, so the changing nonce and timestamp go
            // into each signature.
            String nonce = RequestSigner.randomHex(8);
            conn.setRequestProperty("X-Client-Nonce", nonce);
            headers.put("X-Client-Nonce", nonce);

            // Whole seconds since the epoch; for example 12345 ms becomes 12.
            long ts = System.currentTimeMillis() / 1000L;
            String timestamp = String.valueOf(ts);
            conn.setRequestProperty("X-Client-Ts", timestamp);
            headers.put("X-Client-Ts", timestamp);

            String pathQs = request.getPathQuery();
            SdkLog.logDebugAll("UrlConnectionClient", "execute: path_qs = " + pathQs);

            String signHeadersStr = RequestSigner.buildSortedQuery(headers);
            SdkLog.logDebugAll("UrlConnectionClient", "execute: sign_headers_str = " + signHeadersStr);

            // A GET, or a POST with a null or empty body, signs an empty body string.
            String bodyStr = "";
            String body = request.getBody();
            if ("POST".equals(request.getMethod()) && !TextUtils.isEmpty(body)) {
                bodyStr = body;
            }
            SdkLog.logDebugAll("UrlConnectionClient", "execute: body_str = " + bodyStr);

            // The method is upper-cased for the signature only.
            String sign = RequestSigner.signDefault(request.getMethod().toUpperCase(), pathQs, signHeadersStr, bodyStr);
            conn.setRequestProperty("X-Client-Sign", sign);
            SdkLog.logDebugAll("UrlConnectionClient", "execute: sign_str = " + sign);

            conn.setReadTimeout(this.readTimeoutMs);
            conn.setConnectTimeout(this.connectTimeoutMs);
            conn.setRequestMethod(request.getMethod());
            if ("POST".equals(request.getMethod())) {
                conn.setDoOutput(true);
                // Form encoding unless the request marks its body as JSON; the body is written as
                // UTF-8 bytes either way.
                String contentType = "application/x-www-form-urlencoded";
                if (request.isJsonBody()) {
                    contentType = "application/json";
                }
                conn.setRequestProperty("Content-Type", contentType);
                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            // getResponseCode sends the request and waits for the status, so the timeouts set
            // above apply from here.
            int responseCode = conn.getResponseCode();
            SdkLog.logDebugAll("response code: " + responseCode);
            // Accepted statuses are 200, 201, 202, 204, 205 and 206; any other code goes to
            // onException with the status message.
            if (responseCode == HttpURLConnection.HTTP_OK
                    || responseCode == HttpURLConnection.HTTP_ACCEPTED
                    || responseCode == HttpURLConnection.HTTP_CREATED
                    || responseCode == HttpURLConnection.HTTP_NO_CONTENT
                    || responseCode == HttpURLConnection.HTTP_RESET
                    || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String inputLine;
                // readLine strips line terminators, so a multi-line body is joined into one string
                // before JSON parsing.
                while ((inputLine = reader.readLine()) != null) {
                    sb.append(inputLine);
                }
                String result = sb.toString();
                SdkLog.logDebugAll("response content: " + result);
                if (callback != null) {
                    callback.onFinish(JsonMapper.fromJson(result, request.getResponseType()));
                }
            } else {
                SdkLog.logErrorAll("response code not valid, response message: " + conn.getResponseMessage());
                if (callback != null) {
                    callback.onException(new Exception(conn.getResponseMessage()));
                }
            }
        } catch (MalformedURLException e) {
            SdkLog.logException(e);
            if (callback != null) {
                callback.onException(e);
            }
        } catch (ProtocolException e) {
            SdkLog.logException(e);
            if (callback != null) {
                callback.onException(e);
            }
        } catch (IOException e) {
            SdkLog.logException(e);
            if (callback != null) {
                callback.onException(e);
            }
        } finally {
            // Runs on success and failure alike; the reader exists only when a success body was
            // read.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    SdkLog.logException(e);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
