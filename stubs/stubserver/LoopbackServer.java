/*
 * Stand-in: the one loopback HTTP server that plays, for tests and the example, the servers this SDK talks to
 * (the hub server, the account and game server, the order server, the emulator frontend). Built on the JDK's
 * com.sun.net.httpserver and bound to 127.0.0.1 on a free port. Each server's part lives in its own file of this
 * package and registers its paths here; answers are computed from the request and the part's own state.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LoopbackServer {

    /** One request as the parts see it. */
    public static final class Call {
        public final String method;
        public final String path;
        /** The path with its query, raw as received ("/v1/x?a=1"). */
        public final String rawPathQuery;
        public final Map<String, String> query;
        public final Map<String, String> headers = new HashMap<>();
        public final String body;

        Call(HttpExchange ex, String body) {
            this.method = ex.getRequestMethod();
            this.path = ex.getRequestURI().getPath();
            this.rawPathQuery = ex.getRequestURI().getRawPath()
                    + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery());
            this.query = parseForm(ex.getRequestURI().getRawQuery());
            for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet()) {
                if (!e.getValue().isEmpty()) headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
            }
            this.body = body;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        /** The body read as form fields (a=1&b=2). */
        public Map<String, String> form() {
            return parseForm(body);
        }
    }

    /** One answer. */
    public static final class Reply {
        public final int status;
        public final String body;
        /** A binary body (an image), sent as is; null for a text answer. */
        public final byte[] data;

        public Reply(int status, String body) {
            this.status = status;
            this.body = body;
            this.data = null;
        }

        public Reply(int status, byte[] data) {
            this.status = status;
            this.body = null;
            this.data = data;
        }

        public static Reply ok(String json) {
            return new Reply(200, json);
        }
    }

    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private final HttpServer server;
    private final List<Call> calls = new ArrayList<>();

    private LoopbackServer(HttpServer server) {
        this.server = server;
    }

    public static LoopbackServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        LoopbackServer s = new LoopbackServer(http);
        http.start();
        return s;
    }

    /** The same server speaking TLS with the given context, for parts whose clients only call https. */
    public static LoopbackServer startTls(javax.net.ssl.SSLContext ssl) throws IOException {
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        LoopbackServer s = new LoopbackServer(https);
        https.start();
        return s;
    }

    /** http://127.0.0.1:port (https:// when started with startTls), without a trailing slash. */
    public String baseUrl() {
        return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Serves every path that starts with the prefix. */
    public void handle(String prefix, Handler handler) {
        server.createContext(prefix, ex -> {
            try {
                Call call = new Call(ex, readAll(ex.getRequestBody()));
                synchronized (calls) {
                    calls.add(call);
                }
                Reply reply = handler.handle(call);
                byte[] out = reply.data != null ? reply.data : reply.body == null ? new byte[0] : reply.body.getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", reply.data != null ? "application/octet-stream" : "application/json; charset=utf-8");
                ex.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
                if (out.length > 0) {
                    try (OutputStream os = ex.getResponseBody()) {
                        os.write(out);
                    }
                }
            } catch (Exception e) {
                byte[] out = ("{\"code\":500,\"msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(500, out.length);
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(out);
                }
            } finally {
                ex.close();
            }
        });
    }

    /** The requests received so far, oldest first. */
    public List<Call> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    public void stop() {
        server.stop(0);
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
        return bo.toString(StandardCharsets.UTF_8);
    }
}
