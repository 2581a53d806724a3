/*
 * Stand-in: the order server ("UniMatrixSDK" pay server) the pay channels create and query orders
 * on. It registers on a LoopbackServer started with startTls (the channels call https only):
 *   POST /sdk/apps/{appId}/users/{userId}/matrix_orders  creates an order (code 1000) with its number,
 *        price, currency, expiry and, by pay_mode, the Alipay order string (app), a QR payload
 *        (superqr_new, qrcode), or an H5 cashier address (h5);
 *   GET  /sdk/apps/{appId}/orders/{orderId}               answers the order's status.
 * It checks the X-Client-Sign signature (HMAC-SHA256 with the app's secret over method + path +
 * body) and the login token. An order stays unpaid (status 1) until a test's own call marks it
 * paid (4), failed (3), expired (2) or cancelled (0); no real payment happens. A gift-card order
 * whose cards cover the price (pay_mode "device") is paid by the cards at once.
 */
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Orders are kept in creation order, and every request and every mark call takes this object's
 * lock, so a test can read lastOrder or change a status while the SDK polls. The TLS parts are
 * static and built once, then cached: serverContext feeds LoopbackServer.startTls, and
 * trustStandIn swaps the default HttpsURLConnection socket factory for one that trusts only that
 * certificate, until restoreTrust puts the saved factory back.
 */
public final class OrderStandIn {
    public static final int UNPAID = 1, PAID = 4, FAILED = 3, EXPIRED = 2, CANCELLED = 0;

    public static final class Order {
        public String orderId, appOrderId, userId, token, payMode, payMethod, currency, orderInfo;
        public double price;
        public long createTime, expiredTime;
        public volatile int status = UNPAID;
        public JSONObject request;
    }

    private static SSLContext serverContext;
    private static SSLSocketFactory clientFactory;
    private static SSLSocketFactory previousFactory;

    private final LoopbackServer server;
    private final String appId;
    private final String secret;
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private int next = 100001;

    public OrderStandIn(LoopbackServer server, String appId, String secret) {
        this.server = server;
        this.appId = appId;
        this.secret = secret;
        server.handle("/sdk/apps/", this::answer);
    }

    /** host:port to give SdkConfig.setDefaultHost. */
    public String host() {
        return server.baseUrl().replaceFirst("^https?://", "");
    }

    public synchronized Order lastOrder() {
        Order last = null;
        for (Order o : orders.values()) last = o;
        return last;
    }

    public synchronized Order order(String orderId) {
        return orders.get(orderId);
    }

    public void markPaid(String orderId) { setStatus(orderId, PAID); }
    public void markFailed(String orderId) { setStatus(orderId, FAILED); }
    public void markExpired(String orderId) { setStatus(orderId, EXPIRED); }
    public void markCancelled(String orderId) { setStatus(orderId, CANCELLED); }

    private synchronized void setStatus(String orderId, int status) {
        Order o = orders.get(orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        o.status = status;
    }

    private synchronized LoopbackServer.Reply answer(LoopbackServer.Call call) throws Exception {
        String[] parts = call.path.split("/");
        // ["", "sdk", "apps", appId, ...]
        if (parts.length < 5 || !appId.equals(parts[3])) return fail(4004, "unknown app");
        String signed = call.method + call.rawPathQuery + ("POST".equals(call.method) ? call.body : "");
        if (!hmac(signed).equals(call.header("X-Client-Sign"))) return fail(4003, "sign error");
        if ("POST".equals(call.method) && parts.length == 7 && "users".equals(parts[4]) && "matrix_orders".equals(parts[6])) {
            return create(parts[5], call);
        }
        if ("GET".equals(call.method) && parts.length == 6 && "orders".equals(parts[4])) {
            return query(parts[5], call.header("LoginToken"));
        }
        return new LoopbackServer.Reply(404, "{\"code\":404,\"msg\":\"not found\"}");
    }

    private LoopbackServer.Reply create(String userId, LoopbackServer.Call call) throws Exception {
        String token = call.header("X-Login-Token");
        if (token == null || token.isEmpty()) return fail(4001, "token invalid");
        JSONObject req = new JSONObject(call.body);
        String appOrderId = req.optString("app_orderid");
        double price = req.optDouble("order_price", 0);
        if (appOrderId.isEmpty() || !(price > 0)) return fail(4002, "bad params");
        Order o = new Order();
        o.orderId = "M" + (next++);
        o.appOrderId = appOrderId;
        o.userId = userId;
        o.token = token;
        o.price = price;
        o.currency = req.optString("order_currency", "CNY");
        o.payMode = req.optString("pay_mode");
        o.payMethod = req.optString("pay_method");
        o.request = req;
        o.createTime = System.currentTimeMillis() / 1000;
        o.expiredTime = req.optLong("expired_time", o.createTime + 15 * 60);
        switch (o.payMode) {
            case "app":
                o.orderInfo = "app_id=" + appId + "&out_trade_no=" + o.orderId + "&total_amount=" + price
                        + "&subject=" + req.optString("product_name");
                break;
            case "superqr_new":
                o.orderInfo = server.baseUrl() + "/qr/alipay/" + o.orderId;
                break;
            case "qrcode":
                o.orderInfo = "weixin://wxpay/bizpayurl?pr=" + o.orderId;
                break;
            case "h5":
                o.orderInfo = server.baseUrl() + "/h5/weixin/" + o.orderId;
                break;
            case "device":
                o.orderInfo = "";
                o.status = PAID;
                break;
            default:
                return fail(4002, "bad pay_mode");
        }
        orders.put(o.orderId, o);
        JSONObject out = new JSONObject();
        out.put("code", 1000);
        out.put("msg", "ok");
        out.put("matrix_orderid", o.orderId);
        out.put("order_info", o.orderInfo);
        out.put("create_time", o.createTime);
        out.put("expired_time", o.expiredTime);
        out.put("order_price", o.price);
        out.put("order_currency", o.currency);
        return LoopbackServer.Reply.ok(out.toString());
    }

    private LoopbackServer.Reply query(String orderId, String token) throws Exception {
        Order o = orders.get(orderId);
        JSONArray list = new JSONArray();
        if (o != null) {
            if (token == null || !token.equals(o.token)) return fail(4001, "token invalid");
            JSONObject item = new JSONObject();
            item.put("orderid", o.orderId);
            item.put("app_orderid", o.appOrderId);
            item.put("status", o.status);
            item.put("create_time", o.createTime);
            item.put("order_price", o.price);
            item.put("order_currency", o.currency);
            list.put(item);
        }
        JSONObject out = new JSONObject();
        out.put("code", 1000);
        out.put("orders", list);
        return LoopbackServer.Reply.ok(out.toString());
    }

    private static LoopbackServer.Reply fail(int code, String msg) throws Exception {
        return LoopbackServer.Reply.ok(new JSONObject().put("code", code).put("msg", msg).toString());
    }

    private String hmac(String message) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder sb = new StringBuilder();
        for (byte b : mac.doFinal(message.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    /**
     * The TLS context of the stand-in: a throw-away self-signed certificate for 127.0.0.1, made
     * once per run with the JDK's keytool.
     */
    public static synchronized SSLContext serverContext() throws Exception {
        if (serverContext != null) return serverContext;
        File ks = File.createTempFile("order-standin", ".p12");
        ks.delete();
        ks.deleteOnExit();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                "-keystore", ks.getPath(), "-storepass", "standin", "-keypass", "standin")
                .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) throw new IllegalStateException("keytool failed");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(ks)) {
            store.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "standin".toCharArray());
        SSLContext server = SSLContext.getInstance("TLS", "SunJSSE");
        server.init(kmf.getKeyManagers(), null, null);

        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        trust.load(null, null);
        Certificate cert = store.getCertificate("standin");
        trust.setCertificateEntry("standin", cert);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext client = SSLContext.getInstance("TLS", "SunJSSE");
        client.init(null, tmf.getTrustManagers(), null);
        clientFactory = client.getSocketFactory();
        serverContext = server;
        return server;
    }

    /** A test's own call: https connections trust the stand-in's certificate (and only it) until restoreTrust. */
    public static void trustStandIn() throws Exception {
        serverContext();
        if (previousFactory == null) previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(clientFactory);
    }

    public static void restoreTrust() {
        if (previousFactory != null) HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        previousFactory = null;
    }
}
