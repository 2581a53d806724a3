/*
 * Keeps one client per name in a static map and runs each request on a background pool, retrying
 * on I/O errors. init stores the application context and the hook. send delivers the body first to
 * the hook, then, unless the hook returns true, to the request's own callback, both on a pool
 * thread. release shuts the pool, clears hook and context and removes the instance from the map,
 * so a later getInstance with that name creates a new client that needs init again.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The pay server's HTTP client ("UniMatrixSDK"): one named instance per server, requests sent off
 * the UI thread. The answer goes first to the hook given to init, then (unless the hook consumed
 * it) to the request's own callback; an empty body means the request failed.
 */
public class HttpClient {
    /**
     * Touched only under the class lock: getInstance is static synchronized, and release takes
     * HttpClient.class before removing.
     */
    private static final Map<String, HttpClient> clients = new HashMap<>();

    private final String name;
    /**
     * Created on the first send and cleared by release; a send after release creates a new pool.
     */
    private ExecutorService executor;
    private Context context;
    private ResponseCallback hook;

    private HttpClient(String name) {
        this.name = name;
    }

    public static synchronized HttpClient getInstance(String name) {
        HttpClient client = clients.get(name);
        if (client == null) {
            client = new HttpClient(name);
            clients.put(name, client);
        }
        return client;
    }

    public static HttpRequest newRequest() {
        return new HttpRequest();
    }

    public synchronized void init(Context context, ResponseCallback hook) {
        // Keeps the application context, not the one passed in, so no activity is held; null stays
        // null.
        this.context = context == null ? null : context.getApplicationContext();
        this.hook = hook;
    }

    public synchronized void release() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        hook = null;
        context = null;
        synchronized (HttpClient.class) {
            clients.remove(name);
        }
    }

    public void send(final HttpRequest request) {
        ExecutorService exec;
        // The pool is read or created under the instance lock, so concurrent sends share one pool;
        // the local copy lets the task be submitted outside the lock.
        synchronized (this) {
            if (executor == null) {
                executor = Executors.newCachedThreadPool();
            }
            exec = executor;
        }
        exec.execute(new Runnable() {
            @Override
            public void run() {
                String body = "";
                // The request runs retryCount + 1 times at most, a negative count counting as 0:
                // retryCount 2 allows three tries. The first success breaks out; if every try
                // fails, body stays "", which the callbacks see as failure.
                for (int attempt = 0; attempt <= Math.max(0, request.retryCount); attempt++) {
                    try {
                        body = request(request.method, request.url, request.headers,
                                request.body == null ? null : request.body.getBytes(StandardCharsets.UTF_8), 10000, 10000);
                        break;
                    } catch (IOException e) {
                        // Each failure is logged with the tag, and the next try starts at once,
                        // with no delay.
                        UniMatrixLogger.info(request.tag + " request fail:" + e.getMessage());
                    }
                }
                // The hook is read once into a local, so the check and the call use the same value
                // even if release clears the field meanwhile.
                ResponseCallback h = hook;
                // A hook that returns true has consumed the answer, and the request's callback is
                // not called.
                if (h != null && h.onResponse(body, request.tag)) {
                    return;
                }
                if (request.responseCallback != null) {
                    request.responseCallback.onResponse(body, request.tag);
                }
            }
        });
    }

    /**
     * One blocking request; method 1 is POST, anything else GET. Returns the body of a 2xx answer
     * and throws for any other status.
     */
    public static String request(int method, String url, Map<String, String> headers, byte[] body, int connectTimeout, int readTimeout) throws IOException {
        return request(method == 1 ? "POST" : "GET", url, headers, body, connectTimeout, readTimeout);
    }

    static String request(String method, String url, Map<String, String> headers, byte[] body, int connectTimeout, int readTimeout) throws IOException {
        // The cast expects an http or https address.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setRequestMethod(method);
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            // Only POST writes a body; JSON is the default content type unless the caller's
            // headers set one.
            if ("POST".equals(method)) {
                if (conn.getRequestProperty("Content-Type") == null) {
                    conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                }
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                // A null body is sent as an empty body.
                out.write(body == null ? new byte[0] : body);
                out.close();
            }
            int status = conn.getResponseCode();
            // Any status outside 200 to 299 throws, for example "HTTP 404", so send counts it as a
            // failed try and retries it.
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Copies the response in 4 KB chunks until the stream ends.
            while ((n = in.read(buf)) > 0) {
                bo.write(buf, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server names.
            return bo.toString("UTF-8");
        } finally {
            // Runs on success and on every exception, so the connection is always released.
            conn.disconnect();
        }
    }

    /**
     * The caller fills the public fields before send; retryCount 0 means one try, and method is
     * passed straight to the connection.
     */
    public static class HttpRequest {
        public String method = "GET";
        public String url;
        public boolean requireAuth;
        public int retryCount;
        public String tag;
        public ResponseCallback responseCallback;
        private String body;
        private Map<String, String> headers = new HashMap<>();

        public void setBody(String body) {
            this.body = body;
        }

        public void setHeaders(Map headers) {
            // Copies the given map, so later changes to the caller's map do not reach the request.
            this.headers = new HashMap<String, String>(headers);
        }
    }
}
