package com.obbedex.services.external.hex;

import android.text.TextUtils;

import com.obbedex.services.external.ExternalRepository;

import org.json.JSONArray;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's client of its account and game server, one method per call the screens make. Each
 * call goes out through HttpUrlConnectionClient on a worker thread with the common headers and
 * the user's credentials, and its answer reaches the callback as the bean the caller expects.
 * Bodies and queries are form-encoded, so they are plain ASCII on the wire.
 */
public class MumuApi {
    /**
     * The server's base address. When empty, the real service's address is used (test or
     * pre-release service as the settings choose).
     */
    public static String baseUrl;

    private static final String RELEASE_URL = "https://sdk-api.example";
    private static final String DEBUG_URL = "https://sdk-api-test.example";
    private static final String PRE_RELEASE_URL = "https://sdk-api-pre.example";

    private static volatile MumuApi instance;
    private final RequestExecutor client = new HttpUrlConnectionClient();
    private String deviceId;

    private MumuApi() {
        setVersion(SdkManager.getInstance().getDeviceId());
    }

    public static MumuApi getInstance() {
        if (instance == null) {
            synchronized (MumuApi.class) {
                if (instance == null) {
                    instance = new MumuApi();
                }
            }
        }
        return instance;
    }

    private static String getBaseUrl() {
        if (!TextUtils.isEmpty(baseUrl)) {
            return baseUrl;
        }
        if (ExternalRepository.isUsingPreReleaseService(null)) {
            return PRE_RELEASE_URL;
        }
        return SdkManager.isDebugService() ? DEBUG_URL : RELEASE_URL;
    }

    /**
     * Sets who the client is for every later call: app, device and SDK version in the common
     * headers, and the app key the requests are signed with.
     */
    public void setVersion(String deviceId) {
        this.deviceId = deviceId;
        AppConfig.putCommonHeader("X-App-Id", SdkManager.getAppId());
        AppConfig.putCommonHeader("X-Device-Id", deviceId);
        AppConfig.putCommonHeader("X-Sdk-Version", SdkManager.getVersion());
        RequestSigner.setKey(SdkManager.getAppKey());
    }

    /**
     * What a web page of the service needs to know the user: app, device, SDK version and token.
     */
    public String buildCommonQuery() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("app_id", SdkManager.getAppId());
        params.put("device_id", deviceId);
        params.put("sdk_version", SdkManager.getVersion());
        params.put("token", SdkManager.getInstance().getToken());
        return encode(params);
    }

    /**
     * The verification page with its ticket; null without a page.
     */
    public String buildTicketUrl(String url, String ticket) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (TextUtils.isEmpty(ticket)) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "ticket=" + encodeValue(ticket);
    }

    public String getUserAgreementUrl() {
        return getBaseUrl() + "/v1/web/agreement";
    }

    /** The customer-service page (ServiceUrls). */
    public String getServiceUrl() {
        return getBaseUrl() + "/v1/web/service";
    }

    /** The user's messages, page from 0 (MessageFragment). */
    public void requestMessages(int page, int size, ResultCallback<MessageListResponse> cb) {
        get("/v1/user/messages", MessageListResponse.class, cb, "page", page, "size", size);
    }

    /** The user's coupons grouped by state, page from 0 (the coupon screen). */
    public void requestUserCoupons(int page, int size, ResultCallback<UserCoupons> cb) {
        get("/v1/user/coupons", UserCoupons.class, cb, "page", page, "size", size);
    }

    /** The user's gift cards, page from 0 (GiftFragment). */
    public void requestUserGiftCards(int page, int size, ResultCallback<GiftCardList> cb) {
        get("/v1/user/gift_cards", GiftCardList.class, cb, "page", page, "size", size);
    }

    /** Which wallet tabs (coin, coupon) are on, selected and unread (the wallet screen). */
    public void requestWalletInfo(ResultCallback<WalletInfoResponse> cb) {
        get("/v1/user/wallet", WalletInfoResponse.class, cb);
    }

    public void requestPopupConfig(String sessionKey, String userToken, ResultCallback<PopupConfig> cb) {
        get("/v1/user/popup_config", PopupConfig.class, cb, "session_key", sessionKey, "token", userToken);
    }

    public void requestWebTokens(String sessionKey, String userToken, ResultCallback<WebTokenResponse> cb) {
        get("/v1/user/web_tokens", WebTokenResponse.class, cb, "session_key", sessionKey, "token", userToken);
    }

    /**
     * scene 0 is the user centre, 1 the other pages.
     */
    public void requestUserInfo(int scene, ResultCallback<UserInfoResponse> cb) {
        get("/v1/user/info", UserInfoResponse.class, cb, "scene", scene);
    }

    public void sendFeedback(String content, String contact, ResultCallback<BaseResponse> cb) {
        post("/v1/feedback", BaseResponse.class, cb, "content", content, "contact", contact);
    }

    /**
     * A null token asks for the page without a user.
     */
    public void requestFeedbackInfo(String token, ResultCallback<FeedbackRequest> cb) {
        get("/v1/feedback/page", FeedbackRequest.class, cb, "token", token);
    }

    public void requestCaptcha(String mobile, String scene, ResultCallback<BaseResponse> cb) {
        post("/v1/sms/send", BaseResponse.class, cb, "mobile", mobile, "scene", scene);
    }

    public void requestChangePhone(String mobile, String captcha, String verifyToken, ResultCallback<BaseResponse> cb) {
        post("/v1/user/change_mobile", BaseResponse.class, cb, "mobile", mobile, "sms_code", captcha, "verify_token", verifyToken);
    }

    /**
     * Login with a token another app of the service shared.
     */
    public void fetchLoginInfo(String token, ResultCallback<LoginResponse> cb) {
        post("/v1/login/token", LoginResponse.class, cb, "token", token);
    }

    /**
     * A session of this device on the server: its key and access token (LoginService.ensureReady).
     */
    public void createSession(ResultCallback<LoginService.Session> cb) {
        post("/v1/session", LoginService.Session.class, cb);
    }

    /**
     * Login with the SMS code sent to the mobile (requestCaptcha, scene "login"); a new mobile signs up.
     */
    public void loginByMobile(String mobile, String smsCode, ResultCallback<LoginResponse> cb) {
        post("/v1/login/mobile", LoginResponse.class, cb, "mobile", mobile, "sms_code", smsCode);
    }

    public void loginByPassword(String mobile, String password, ResultCallback<LoginResponse> cb) {
        post("/v1/login/password", LoginResponse.class, cb, "mobile", mobile, "password", password);
    }

    public void loginByUserId(int userId, String password, ResultCallback<LoginResponse> cb) {
        post("/v1/login/user_id", LoginResponse.class, cb, "user_id", userId, "password", password);
    }

    public void setPassword(String token, String password, ResultCallback<BaseResponse> cb) {
        post("/v1/user/set_password", BaseResponse.class, cb, "token", token, "password", password);
    }

    public void changePasswordByOldPassword(String oldPassword, String newPassword, ResultCallback<BaseResponse> cb) {
        post("/v1/user/change_password", BaseResponse.class, cb, "old_password", oldPassword, "password", newPassword);
    }

    public void changePasswordBySms(String smsCode, String newPassword, ResultCallback<BaseResponse> cb) {
        post("/v1/user/change_password_sms", BaseResponse.class, cb, "sms_code", smsCode, "password", newPassword);
    }

    public void setPayPassword(String ticket, String newPayPassword, ResultCallback<BaseResponse> cb) {
        post("/v1/user/set_pay_password", BaseResponse.class, cb, "ticket", ticket, "pay_password", newPayPassword);
    }

    public void resetPasswordByMobile(String mobile, String smsCode, String newPassword, ResultCallback<BaseResponse> cb) {
        post("/v1/user/reset_password", BaseResponse.class, cb, "mobile", mobile, "sms_code", smsCode, "password", newPassword);
    }

    public void changePasswordByWechat(String token, String ticket, String newPassword, ResultCallback<BaseResponse> cb) {
        post("/v1/user/change_password_wechat", BaseResponse.class, cb, "token", token, "ticket", ticket, "password", newPassword);
    }

    public void queryTransactions(int page, int size, ResultCallback<TransactionListResult> cb) {
        get("/v1/user/transactions", TransactionListResult.class, cb, "page", page, "size", size);
    }

    public void queryOrders(int page, int size, ResultCallback<OrderListResponse> cb) {
        get("/v1/user/orders", OrderListResponse.class, cb, "page", page, "size", size);
    }

    public void reportRebate(int payType, String itemId, int price, int couponUserId, JSONArray giftCards, ResultCallback<BaseResponse> cb) {
        post("/v1/pay/rebate", BaseResponse.class, cb, "pay_type", payType, "item_id", itemId, "price", price,
                "user_coupon_id", couponUserId, "gift_cards", giftCards);
    }

    public void heartbeat(String gameUserId, String gameUserToken, String sessionId, ResultCallback<QrDataResponse> cb) {
        post("/v1/heartbeat", QrDataResponse.class, cb, "game_user_id", gameUserId, "game_user_token", gameUserToken,
                "session_id", sessionId);
    }

    public void requestAds(ResultCallback<AdsResponse> cb) {
        get("/v1/ads", AdsResponse.class, cb);
    }

    public void checkPayPassword(String payPassword, String scene, ResultCallback<PayPswResult> cb) {
        post("/v1/user/check_pay_password", PayPswResult.class, cb, "pay_password", payPassword, "scene", scene);
    }

    public void requestPaymentConfig(int payType, ResultCallback<PaymentConfig> cb) {
        get("/v1/pay/config", PaymentConfig.class, cb, "pay_type", payType);
    }

    public void requestCoupons(int orderAmount, int payType, ResultCallback<CouponOrderResponse> cb) {
        get("/v1/pay/coupons", CouponOrderResponse.class, cb, "amount", orderAmount, "pay_type", payType);
    }

    /** The rebate of one coupon the user picked for the order (the coupon picker). */
    public void requestCoupon(String userCouponId, int orderAmount, int payType, ResultCallback<CouponOrderResponse> cb) {
        get("/v1/pay/coupons", CouponOrderResponse.class, cb, "amount", orderAmount, "pay_type", payType,
                "user_coupon_id", userCouponId);
    }

    /** Pays the order with the user's SDK coin, checked with the pay password (CoinPayFragment). */
    public void payWithCoin(String orderId, int amount, int payType, String payPassword, ResultCallback<BaseResponse> cb) {
        post("/v1/pay/coin", BaseResponse.class, cb, "order_id", orderId, "amount", amount, "pay_type", payType,
                "pay_password", payPassword);
    }

    /** The identity check (PayPageNavigator): by login password or SMS code; answers a ticket. */
    public void verifyIdentity(String password, String smsCode, ResultCallback<PayPswResult> cb) {
        post("/v1/user/verify_identity", PayPswResult.class, cb, "password", password, "sms_code", smsCode);
    }

    public void requestGiftCards(String orderId, int amount, int payType, ResultCallback<GiftCardList> cb) {
        get("/v1/pay/gift_cards", GiftCardList.class, cb, "order_id", orderId, "amount", amount, "pay_type", payType);
    }

    public void useGiftCards(String orderId, int couponUserId, int totalAmount, int payType, JSONArray cards,
                             ResultCallback<GiftCardUsageResult> cb) {
        post("/v1/pay/gift_cards/use", GiftCardUsageResult.class, cb, "order_id", orderId, "user_coupon_id", couponUserId,
                "amount", totalAmount, "pay_type", payType, "gift_cards", cards);
    }

    /** The retention offer for an order the user is about to leave (PayRetentionQuery). */
    public void requestPayRetention(String orderId, int amount, int payType, ResultCallback<RetentionInfo> cb) {
        get("/v1/pay/retention", RetentionInfo.class, cb, "order_id", orderId, "amount", amount, "pay_type", payType);
    }

    /**
     * The upgrade check: which channel and package this is, and the signature it was built with.
     */
    public void setChannelInfo(String channel, String packageName, String localSign, ResultCallback<UpgradeEnvelope> cb) {
        post("/v1/upgrade/check", UpgradeEnvelope.class, cb, "channel", channel, "package_name", packageName,
                "sign", localSign);
    }

    private <T> void get(String path, Class<T> type, ResultCallback<T> cb, Object... params) {
        String query = encode(withCredentials(params));
        send(new HttpRequest("GET", getBaseUrl() + path + (query.isEmpty() ? "" : "?" + query), null, type), cb);
    }

    private <T> void post(String path, Class<T> type, ResultCallback<T> cb, Object... params) {
        send(new HttpRequest("POST", getBaseUrl() + path, encode(withCredentials(params)), type), cb);
    }

    private void send(HttpRequest request, ResultCallback<?> cb) {
        ThreadPool.execute(new RequestTask(client, request, cb));
    }

    /**
     * The stored session key and token, then the call's own parameters by name and value; a call
     * parameter replaces the stored one, and a null value leaves the name out.
     */
    private LinkedHashMap<String, String> withCredentials(Object... params) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("session_key", SdkManager.getInstance().getSessionKey());
        map.put("token", SdkManager.getInstance().getToken());
        for (int i = 0; i + 1 < params.length; i += 2) {
            map.put((String) params[i], params[i + 1] == null ? null : String.valueOf(params[i + 1]));
        }
        return map;
    }

    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encodeValue(e.getKey())).append('=').append(encodeValue(e.getValue()));
        }
        return sb.toString();
    }

    private static String encodeValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
