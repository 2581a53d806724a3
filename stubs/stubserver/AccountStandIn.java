/*
 * Stand-in: the SDK's account and game server, the server MumuApi talks to (paths under /v1/).
 * It keeps users (mobile, password, pay password, nickname, VIP level, coin balance, coupons, gift
 * cards, transactions, orders and messages), issues and checks tokens and tickets, sends SMS codes a test
 * can read back, and keeps the feedback and rebate reports it received, the ads (and their images), the popup page,
 * the heartbeat ttl and an upgrade. Calls must carry a device id (else 1008) and a signature made with
 * the app key (else 1006). Answers are computed from the request and this state, with the
 * codes util/ResponseCallback understands. It is the sign-in and billing side of the service, kept
 * plain: passwords are compared as sent, nothing is paid. Tests set users, coupons and failures up
 * with their own calls. The pay methods it offers are state a test can set; the user centre's pages
 * that its logins name (web_url_map) are served under web/.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.imageio.ImageIO;
import javax.crypto.spec.SecretKeySpec;

public final class AccountStandIn {
    public static final String PREFIX = "/v1/";
    private static final int MAX_PAY_PASSWORD_TRIES = 5;

    public static final class User {
        public final int id;
        public String mobile;
        public String password;
        public String payPassword;
        public String nickname;
        public int vipLevel;
        public int coinBalance;
        public String secondVerifyUrl;
        public int payPasswordErrors;
        final List<JSONObject> coupons = new ArrayList<>();
        final List<JSONObject> giftCards = new ArrayList<>();
        final List<JSONObject> transactions = new ArrayList<>();
        final List<JSONObject> orders = new ArrayList<>();
        final List<JSONObject> messages = new ArrayList<>();

        User(int id) {
            this.id = id;
        }
    }

    private final String appKey;
    private final String baseUrl;
    private final Random random = new Random();
    private final Map<Integer, User> users = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Integer> tickets = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, JSONObject> failures = new HashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final List<Map<String, String>> rebates = new ArrayList<>();
    private final List<JSONObject> ads = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Set<String> rejectedDevices = new HashSet<>();
    private JSONObject upgrade;
    public String popupUrl = "";
    public int heartbeatTtl = 120;
    /** The retention offer /pay/retention answers (RetentionInfo's fields); null answers none. */
    public JSONObject payRetention;
    /** The pay methods /pay/config offers before SDK coin (key and name), and its default one. */
    public final Map<String, String> payMethods = new LinkedHashMap<>();
    public String defaultPayMethod = "payment_alipay_app";

    private AccountStandIn(LoopbackServer server, String appKey) {
        this.appKey = appKey;
        this.baseUrl = server.baseUrl();
        payMethods.put("payment_alipay_app", "支付宝");
        payMethods.put("payment_weixin_qrcode", "微信支付");
    }

    /** Serves /v1/ on the server; requests must be signed with appKey. */
    public static AccountStandIn start(LoopbackServer server, String appKey) {
        AccountStandIn standIn = new AccountStandIn(server, appKey);
        server.handle(PREFIX, standIn::answer);
        return standIn;
    }

    // ---- what a test sets up or reads back ----

    public synchronized User addUser(String mobile, String password, String nickname) {
        User user = new User(10000 + users.size() + 1);
        user.mobile = mobile;
        user.password = password;
        user.nickname = nickname;
        users.put(user.id, user);
        return user;
    }

    /** Logs the user in: a new token. */
    public synchronized String issueToken(User user) {
        String token = "t" + Long.toHexString(random.nextLong());
        tokens.put(token, user.id);
        return token;
    }

    /** A ticket of a verification done elsewhere (identity check, WeChat). */
    public synchronized String issueTicket(User user) {
        String ticket = "k" + Long.toHexString(random.nextLong());
        tickets.put(ticket, user.id);
        return ticket;
    }

    /** The user's login ends: its tokens, game tokens and tickets no longer hold. */
    public synchronized void expireLogin(User user) {
        tokens.values().removeIf(id -> id == user.id);
        tickets.values().removeIf(id -> id == user.id);
    }

    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public synchronized List<Map<String, String>> feedback() {
        return new ArrayList<>(feedback);
    }

    public synchronized List<Map<String, String>> rebates() {
        return new ArrayList<>(rebates);
    }

    /** The next call to the path (e.g. "/v1/user/info") answers this code and message. */
    public synchronized void failNext(String path, int code, String msg) {
        failures.put(path, reply(code, msg));
    }

    /** Calls from this device id answer 1007 from now on. */
    public synchronized void rejectDevice(String deviceId) {
        rejectedDevices.add(deviceId);
    }

    public synchronized void addCoupon(User user, String id, String name, int par, int minAmount) {
        user.coupons.add(json("user_coupon_id", id, "coupon_name", name, "coupon_par", par, "min_amount", minAmount));
    }

    public synchronized void addGiftCard(User user, String cardNo, String name, int balance) {
        user.giftCards.add(json("card_no", cardNo, "gift_card_name", name, "face_value_minor", balance,
                "balance_minor", balance, "valid_start_time", "2026-01-01", "valid_end_time", "2027-01-01",
                "valid_end_time_ts", 1798761600L));
    }

    public synchronized void addTransaction(User user, String orderId, String productName, int coin, int status) {
        user.transactions.add(json("orderid", orderId, "product_name", productName, "order_type", 0,
                "pay_method", "payment_sdk_coin", "coin", coin, "occurred_time", "2026-12-01 10:00:00", "status", status));
    }

    public synchronized void addOrder(User user, String orderId, String productName, double price, int status) {
        user.orders.add(json("orderid", orderId, "pay_method", "payment_alipay_app", "product_name", productName,
                "order_price", price, "occurred_time", "2026-12-01 10:00:00", "status", status));
    }

    /** A message for the user's message list (unread). */
    public synchronized void addMessage(User user, String title, int msgType) {
        user.messages.add(json("id", user.messages.size() + 1, "created_time", 1796083200L + user.messages.size(),
                "msg_type", msgType, "redot", 1, "title", title));
    }

    public synchronized void addAd(String url, String image) {
        ads.add(json("url", url, "image", image));
    }

    /**
     * Serves a PNG of one colour (0xRRGGBB) under /v1/images/NAME, fetched without device id or
     * signature as an image is; returns its address, for an ad's image.
     */
    public synchronized String addImage(String name, int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        images.put(name, png.toByteArray());
        return baseUrl + PREFIX + "images/" + name;
    }

    public synchronized void setUpgrade(String packageName, String versionName, long versionCode, String url, String md5, long size) {
        upgrade = json("package_name", packageName, "version_name", versionName, "version_code", versionCode, "url", url,
                "md5", md5, "size", size);
    }

    // ---- the server ----

    private synchronized LoopbackServer.Reply answer(LoopbackServer.Call call) throws Exception {
        Map<String, String> p = "POST".equals(call.method) ? call.form() : call.query;
        if (call.path.startsWith(PREFIX + "web/")) {
            return new LoopbackServer.Reply(200, "<html><body>" + call.path + "</body></html>");
        }
        if (call.path.startsWith(PREFIX + "images/")) {
            byte[] image = images.get(call.path.substring((PREFIX + "images/").length()));
            return image == null ? new LoopbackServer.Reply(404, "") : new LoopbackServer.Reply(200, image);
        }
        String device = call.header("X-Device-Id");
        if (device == null || device.isEmpty()) {
            return ok(reply(1008, "设备信息无效"));
        }
        if (rejectedDevices.contains(device)) {
            return ok(reply(1007, "设备标识已失效"));
        }
        if (!sign(call).equals(call.header("X-Client-Sign"))) {
            return ok(reply(1006, "客户端信息不匹配"));
        }
        JSONObject failure = failures.remove(call.path);
        if (failure != null) {
            return ok(failure);
        }
        String path = call.path.substring(PREFIX.length() - 1);
        switch (path) {
            case "/sms/send":
                return ok(sendSms(p.get("mobile")));
            case "/user/reset_password": {
                User user = findByMobile(p.get("mobile"));
                if (user == null) return ok(reply(1001, "该手机号未注册"));
                if (!checkSms(user.mobile, p.get("sms_code"))) return ok(reply(1003, "验证码错误"));
                return ok(setPassword(user, p.get("password")));
            }
            case "/login/token":
                return ok(loginWithToken(p.get("token")));
            case "/session":
                return ok(reply(0, "").put("session_key", "s" + Long.toHexString(random.nextLong()))
                        .put("access_token", "a" + Long.toHexString(random.nextLong())));
            case "/login/mobile": {
                if (!checkSms(p.get("mobile"), p.get("sms_code"))) return ok(reply(1003, "验证码错误"));
                User user = findByMobile(p.get("mobile"));
                boolean register = user == null;
                if (register) user = addUser(p.get("mobile"), null, "用户" + p.get("mobile").substring(7));
                return ok(login(user, register));
            }
            case "/login/password": {
                User user = findByMobile(p.get("mobile"));
                if (user == null || user.password == null || !user.password.equals(p.get("password"))) {
                    return ok(reply(1004, "账号或密码错误"));
                }
                return ok(login(user, false));
            }
            case "/login/user_id": {
                User user = users.get(toInt(p.get("user_id")));
                if (user == null || user.password == null || !user.password.equals(p.get("password"))) {
                    return ok(reply(1004, "账号或密码错误"));
                }
                return ok(login(user, false));
            }
            case "/feedback/page":
                return ok(feedbackPage(p.get("token")));
            case "/ads": {
                JSONArray list = new JSONArray();
                for (JSONObject ad : ads) list.put(ad);
                return ok(reply(0, "").put("ads", list));
            }
            case "/upgrade/check": {
                boolean need = upgrade != null && upgrade.getString("package_name").equals(p.get("package_name"));
                JSONObject r = reply(0, "").put("need_update", need);
                if (need) r.put("upgrade_info", upgrade);
                return ok(r);
            }
            default:
                break;
        }
        User user = tokens.containsKey(p.get("token")) ? users.get(tokens.get(p.get("token"))) : null;
        if (user == null) {
            return ok(reply(4001, "登录已失效，请重新登录"));
        }
        switch (path) {
            case "/user/info":
                return ok(userInfo(user));
            case "/user/popup_config":
                return ok(popupConfig(user));
            case "/user/web_tokens": {
                String host = baseUrl.replaceFirst("^https?://", "").replaceFirst(":.*$", "");
                JSONObject cookie = json("domain", host, "value", "web_token=" + issueTicket(user) + "; path=/");
                return ok(reply(0, "").put("cookies", new JSONArray().put(cookie)));
            }
            case "/feedback": {
                if (empty(p.get("content"))) return ok(reply(1001, "反馈内容不能为空"));
                Map<String, String> entry = new HashMap<>();
                entry.put("user_id", String.valueOf(user.id));
                entry.put("content", p.get("content"));
                entry.put("contact", p.get("contact"));
                feedback.add(entry);
                return ok(reply(0, "提交成功"));
            }
            case "/user/change_mobile":
                if (!tickets.containsKey(p.get("verify_token")) || tickets.get(p.get("verify_token")) != user.id) {
                    return ok(reply(1005, "身份验证已失效"));
                }
                if (!checkSms(p.get("mobile"), p.get("sms_code"))) return ok(reply(1003, "验证码错误"));
                if (findByMobile(p.get("mobile")) != null) return ok(reply(1001, "该手机号已被绑定"));
                user.mobile = p.get("mobile");
                tickets.remove(p.get("verify_token"));
                return ok(reply(0, "手机号已更换"));
            case "/user/set_password":
                return ok(setPassword(user, p.get("password")));
            case "/user/change_password":
                if (user.password == null || !user.password.equals(p.get("old_password"))) {
                    return ok(reply(1004, "原密码错误"));
                }
                return ok(setPassword(user, p.get("password")));
            case "/user/change_password_sms":
                if (!checkSms(user.mobile, p.get("sms_code"))) return ok(reply(1003, "验证码错误"));
                return ok(setPassword(user, p.get("password")));
            case "/user/change_password_wechat":
                if (!useTicket(user, p.get("ticket"))) return ok(reply(1005, "微信验证已失效"));
                return ok(setPassword(user, p.get("password")));
            case "/user/check_pay_password":
                return ok(checkPayPassword(user, p.get("pay_password")));
            case "/user/set_pay_password":
                if (user.payPassword != null && !useTicket(user, p.get("ticket"))) {
                    return ok(reply(1005, "身份验证已失效"));
                }
                if (p.get("pay_password") == null || !p.get("pay_password").matches("\\d{6}")) {
                    return ok(reply(1001, "支付密码须为6位数字"));
                }
                user.payPassword = p.get("pay_password");
                user.payPasswordErrors = 0;
                return ok(reply(0, "支付密码已设置"));
            case "/user/transactions":
                return ok(page(user.transactions, p));
            case "/user/orders":
                return ok(page(user.orders, p));
            case "/user/messages":
                return ok(page(user.messages, p, "items"));
            case "/user/gift_cards":
                return ok(page(user.giftCards, p, "gift_cards"));
            case "/user/coupons": {
                JSONArray unused = new JSONArray();
                for (int i = 0; i < user.coupons.size(); i++) {
                    JSONObject c = user.coupons.get(i);
                    unused.put(json("user_coupon_id", c.getString("user_coupon_id"), "issue_name", c.getString("coupon_name"),
                            "par_value", c.getInt("coupon_par"), "minimum_charges", c.getInt("min_amount")));
                }
                JSONArray paged = page(toList(unused), p).getJSONArray("data");
                return ok(reply(0, "").put("coupons", json("UNUSED", paged, "EXPIRED", new JSONArray(), "USED", new JSONArray())));
            }
            case "/user/wallet":
                return ok(reply(0, "").put("data", json(
                        "coin", json("enabled", true, "seleted", true, "unread_count", 0),
                        "coupon", json("enabled", true, "seleted", false, "unread_count", user.coupons.size()))));
            case "/heartbeat":
                if (!("g" + user.id).equals(p.get("game_user_id")) || !Integer.valueOf(user.id).equals(tickets.get(p.get("game_user_token")))) {
                    return ok(reply(4001, "登录已失效，请重新登录"));
                }
                return ok(reply(0, "").put("data", json("ttl", heartbeatTtl)));
            case "/pay/rebate":
                rebates.add(new HashMap<>(p));
                return ok(reply(0, ""));
            case "/pay/config":
                return ok(paymentConfig(user));
            case "/pay/coupons":
                return ok(coupons(user, toInt(p.get("amount")), p.get("user_coupon_id")));
            case "/pay/coin": {
                int amount = toInt(p.get("amount"));
                if (user.payPassword == null) return ok(reply(2101, "未设置支付密码"));
                JSONObject check = checkPayPassword(user, p.get("pay_password"));
                if (check.getInt("code") != 0) return ok(check);
                if (amount <= 0 || user.coinBalance < amount) return ok(reply(1201, "SDK币余额不足"));
                user.coinBalance -= amount;
                user.transactions.add(json("orderid", p.get("order_id"), "product_name", "", "order_type", 2,
                        "pay_method", "payment_sdk_coin", "coin", amount, "occurred_time", "2026-12-01 10:00:00", "status", 1));
                return ok(reply(0, "支付成功").put("coin_balance", user.coinBalance));
            }
            case "/user/verify_identity": {
                boolean byPassword = user.password != null && user.password.equals(p.get("password"));
                if (!byPassword && !checkSms(user.mobile, p.get("sms_code"))) return ok(reply(1004, "身份验证失败"));
                return ok(reply(0, "").put("ticket", issueTicket(user)));
            }
            case "/pay/gift_cards": {
                JSONArray list = new JSONArray();
                for (JSONObject card : user.giftCards) if (card.getInt("balance_minor") > 0) list.put(card);
                return ok(reply(0, "").put("gift_cards", list));
            }
            case "/pay/retention":
                return ok(payRetention == null ? reply(0, "").put("retention_type", 0)
                        : new JSONObject(payRetention.toString()).put("code", 0).put("msg", ""));
            case "/pay/gift_cards/use":
                return ok(useGiftCards(user, toInt(p.get("amount")), p.get("gift_cards")));
            default:
                return new LoopbackServer.Reply(404, reply(404, "no such call: " + call.path).toString());
        }
    }

    private String sign(LoopbackServer.Call call) throws Exception {
        TreeMap<String, String> signed = new TreeMap<>();
        for (Map.Entry<String, String> h : call.headers.entrySet()) {
            if (h.getKey().startsWith("x-") && !h.getKey().equals("x-client-sign")) signed.put(h.getKey(), h.getValue());
        }
        StringBuilder headers = new StringBuilder();
        for (Map.Entry<String, String> h : signed.entrySet()) {
            headers.append(headers.length() > 0 ? "&" : "").append(h.getKey()).append('=').append(h.getValue());
        }
        String body = "POST".equals(call.method) && call.body != null ? call.body : "";
        String text = call.method + "\n" + call.rawPathQuery + "\n" + headers + "\n" + body;
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(appKey.isEmpty() ? new byte[1] : appKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }

    private JSONObject sendSms(String mobile) throws Exception {
        if (mobile == null || !mobile.matches("1\\d{10}")) return reply(1001, "手机号格式错误");
        smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
        return reply(0, "验证码已发送");
    }

    private boolean checkSms(String mobile, String code) {
        return code != null && mobile != null && code.equals(smsCodes.get(mobile)) && smsCodes.remove(mobile) != null;
    }

    private boolean useTicket(User user, String ticket) {
        return ticket != null && tickets.containsKey(ticket) && tickets.remove(ticket) == user.id;
    }

    private User findByMobile(String mobile) {
        for (User u : users.values()) if (mobile != null && mobile.equals(u.mobile)) return u;
        return null;
    }

    private JSONObject setPassword(User user, String password) throws Exception {
        if (password == null || password.length() < 6) return reply(1001, "密码至少6位");
        user.password = password;
        return reply(0, "密码已设置");
    }

    private JSONObject checkPayPassword(User user, String payPassword) throws Exception {
        if (user.payPassword == null) return reply(2101, "未设置支付密码");
        int left = MAX_PAY_PASSWORD_TRIES - user.payPasswordErrors;
        if (left > 0 && user.payPassword.equals(payPassword)) {
            user.payPasswordErrors = 0;
            return reply(0, "").put("ticket", issueTicket(user));
        }
        if (left > 0) {
            user.payPasswordErrors++;
            left--;
        }
        return reply(2102, left > 0 ? "支付密码错误，还可尝试" + left + "次" : "支付密码已锁定")
                .put("remain_chance", left).put("error_count", user.payPasswordErrors);
    }

    private JSONObject loginWithToken(String token) throws Exception {
        User user = tokens.containsKey(token) ? users.get(tokens.get(token)) : null;
        if (user == null) return reply(4012, "登录凭证已失效，请重新登录");
        if (user.secondVerifyUrl != null) {
            return reply(3001, "需要二次验证").put("url", user.secondVerifyUrl).put("ticket", issueTicket(user))
                    .put("cancelable", true);
        }
        return reply(0, "").put("user_id", user.id).put("uid", "u" + user.id).put("user_token", issueToken(user))
                .put("nickname", user.nickname).put("is_bind_mobile", user.mobile != null)
                .put("is_set_psw", user.password != null).put("game_user_id", "g" + user.id)
                .put("game_user_token", issueTicket(user)).put("matrix_token", issueTicket(user))
                .put("web_url_map", webUrls());
    }

    /** A login by mobile, password or user id: a new token, its game user and pay token. */
    private JSONObject login(User user, boolean register) throws Exception {
        if (user.secondVerifyUrl != null) {
            return reply(3001, "需要二次验证").put("url", user.secondVerifyUrl).put("ticket", issueTicket(user))
                    .put("cancelable", true);
        }
        String token = issueToken(user);
        return reply(0, "").put("user_id", user.id).put("uid", "u" + user.id).put("user_token", token)
                .put("pa_token", token).put("nickname", user.nickname).put("is_register", register)
                .put("is_bind_mobile", user.mobile != null).put("is_set_psw", user.password != null)
                .put("game_user_id", "g" + user.id).put("game_user_token", issueTicket(user))
                .put("matrix_token", issueTicket(user)).put("web_url_map", webUrls());
    }

    /** The pages of the user centre that this server serves under web/. */
    private JSONObject webUrls() {
        String web = baseUrl + PREFIX + "web/";
        return json("entry", web + "entry", "coupon", web + "coupon", "gift", web + "gift_card", "wallet", web + "wallet");
    }

    private JSONObject feedbackPage(String token) throws Exception {
        if (token == null) return reply(0, "").put("url", baseUrl + PREFIX + "web/feedback").put("type", "sdk");
        if (!tokens.containsKey(token)) return reply(4001, "登录已失效，请重新登录");
        return reply(0, "").put("url", baseUrl + PREFIX + "web/feedback?token=" + token).put("type", "sdk");
    }

    private JSONObject userInfo(User user) throws Exception {
        int level = user.vipLevel;
        JSONObject vip = json("name", "VIP" + level, "level", level, "current_exp", level * 100,
                "exp_promotion", (level + 1) * 100, "next_level_distance", "100", "promotion_progress", level * 100 / (level + 1),
                "expired_at", "2027-12-31", "url", baseUrl + PREFIX + "web/vip?level=" + level);
        JSONArray items = new JSONArray()
                .put(json("action", "coupon", "action_type", 1, "count", user.coupons.size(), "display_name", "优惠券",
                        "label", "", "url", baseUrl + PREFIX + "web/coupon"))
                .put(json("action", "gift", "action_type", 1, "count", user.giftCards.size(), "display_name", "礼品卡",
                        "label", "", "url", baseUrl + PREFIX + "web/gift_card"))
                .put(json("action", "feedback", "action_type", 1, "count", 0, "display_name", "意见反馈", "label", "",
                        "url", ""))
                .put(json("action", "my_message", "action_type", 1, "count", 0, "display_name", "我的消息", "label", "",
                        "url", "", "unread_count", unread(user)))
                .put(json("action", "wallet", "action_type", 1, "count", 0, "display_name", "我的钱包", "label", "",
                        "url", ""))
                .put(json("action", "activity", "action_type", 2, "count", 0, "display_name", "活动", "label", "",
                        "url", baseUrl + PREFIX + "web/activity"));
        return reply(0, "").put("user_id", user.id).put("mobile", user.mobile == null ? "" : user.mobile)
                .put("nickname", user.nickname).put("vip_info", vip).put("items", items)
                .put("is_bind_mobile", user.mobile != null).put("is_set_psw", user.password != null)
                .put("is_set_pay_psw", user.payPassword != null).put("msg_unread_count", unread(user));
    }

    private static int unread(User user) throws Exception {
        int unread = 0;
        for (JSONObject m : user.messages) if (m.getInt("redot") == 1) unread++;
        return unread;
    }

    private JSONObject popupConfig(User user) throws Exception {
        JSONArray bubbles = new JSONArray();
        for (JSONObject c : user.coupons) {
            bubbles.put(json("bubble_type", 1, "text", "获得" + c.getString("coupon_name"), "url", baseUrl + PREFIX + "web/coupon"));
        }
        return reply(0, "").put("show_reddot", user.coupons.isEmpty() ? 0 : 2).put("bubbles_info", bubbles)
                .put("popup_url", popupUrl);
    }

    private JSONObject paymentConfig(User user) throws Exception {
        JSONArray items = new JSONArray();
        for (Map.Entry<String, String> m : payMethods.entrySet()) {
            items.put(json("key", m.getKey(), "name", m.getValue(), "enabled", true, "reason", "", "label", ""));
        }
        items.put(json("key", "payment_sdk_coin", "name", "SDK币", "enabled", user.coinBalance > 0,
                        "reason", user.coinBalance > 0 ? "" : "余额不足", "label", ""));
        return reply(0, "").put("items", items).put("default_method_key", defaultPayMethod)
                .put("coin_balance", user.coinBalance).put("has_recharge_activity", false);
    }

    /** The usable coupon that takes the most off the amount (or the one asked for), and how many are usable. */
    private JSONObject coupons(User user, int amount, String couponId) throws Exception {
        JSONObject best = null;
        int usable = 0;
        for (JSONObject c : user.coupons) {
            if (c.getInt("min_amount") > amount) continue;
            if (couponId != null && !couponId.equals(c.getString("user_coupon_id"))) continue;
            usable++;
            if (best == null || c.getInt("coupon_par") > best.getInt("coupon_par")) best = c;
        }
        JSONObject r = reply(0, "").put("usable_coupon_cnt", usable);
        if (best != null) {
            int rebate = Math.min(best.getInt("coupon_par"), amount);
            r.put("order_info", json("user_coupon_id", best.getString("user_coupon_id"), "coupon_name",
                    best.getString("coupon_name"), "coupon_par", best.getInt("coupon_par"), "coupon_rebate", rebate,
                    "order_price", amount, "should_pay", amount - rebate));
        }
        return r;
    }

    /** Each chosen card takes what it holds off the rest of the amount, in the order given. */
    private JSONObject useGiftCards(User user, int amount, String cardsJson) throws Exception {
        JSONArray chosen = new JSONArray(cardsJson == null ? "[]" : cardsJson);
        JSONArray usages = new JSONArray();
        int left = amount;
        for (int i = 0; i < chosen.length(); i++) {
            String cardNo = chosen.getJSONObject(i).optString("card_no");
            JSONObject card = null;
            for (JSONObject c : user.giftCards) if (c.getString("card_no").equals(cardNo)) card = c;
            if (card == null) return reply(1001, "礼品卡不可用");
            int rebate = Math.min(card.getInt("balance_minor"), left);
            left -= rebate;
            usages.put(json("card_no", cardNo, "rebate", rebate));
        }
        return reply(0, "").put("total_rebate", amount - left).put("gift_card_usages", usages);
    }

    private JSONObject page(List<JSONObject> all, Map<String, String> p, String key) throws Exception {
        return reply(0, "").put(key, page(all, p).getJSONArray("data"));
    }

    private static List<JSONObject> toList(JSONArray array) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    /** Page numbers start at 0. */
    private JSONObject page(List<JSONObject> all, Map<String, String> p) throws Exception {
        int size = Math.max(1, toInt(p.get("size")));
        int from = Math.min(all.size(), toInt(p.get("page")) * size);
        JSONArray data = new JSONArray();
        for (JSONObject o : all.subList(from, Math.min(all.size(), from + size))) data.put(o);
        return reply(0, "").put("data", data);
    }

    private static JSONObject reply(int code, String msg) {
        return json("code", code, "msg", msg);
    }

    private static JSONObject json(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i + 1 < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private static LoopbackServer.Reply ok(JSONObject o) {
        return LoopbackServer.Reply.ok(o.toString());
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }
}
