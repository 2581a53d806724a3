/*
 * Exercises MumuApi's account calls end to end against a LoopbackServer with an AccountStandIn
 * behind it, then checks both the beans the callbacks receive and the state the account server
 * recorded. setUp clears the SdkManager and MumuApi singletons, points MumuApi.baseUrl at the
 * server and saves a login for a newly added user, so every test starts signed in with that user's
 * token. Each asynchronous call is made synchronous by helpers that pass in a callback writing
 * into an AtomicReference, then pump the Robolectric main looper until it is filled or five
 * seconds pass.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.util.ResponseCallback;

import org.json.JSONArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import stubserver.AccountStandIn;
import stubserver.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
public class MumuApiTest {
    /**
     * Passed both to SdkManager.saveSettings and to AccountStandIn.start in setUp.
     */
    private static final String APP_KEY = "test-app-key";
    private LoopbackServer server;
    private AccountStandIn account;
    private AccountStandIn.User user;
    private String token;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        MuMuApiImpl.setApplication(RuntimeEnvironment.getApplication());
        ResourceUtil.clear();
        ResourceUtil.init(RuntimeEnvironment.getApplication());
        SdkManager.saveSettings(false, "test-app", APP_KEY);
        // Both singletons are nulled through their static instance field, so the next getInstance
        // builds a new object instead of reusing one left by an earlier test with another base URL
        // or login.
        resetSingleton(SdkManager.class);
        resetSingleton(MumuApi.class);
        server = LoopbackServer.start();
        account = AccountStandIn.start(server, APP_KEY);
        // baseUrl is static, so every MumuApi request in the test goes to the loopback server;
        // tearDown sets it back to null.
        MumuApi.baseUrl = server.baseUrl();
        // The password test uses oldpass1 as the current password, and the phone test expects this
        // mobile to stay unchanged after a wrong code.
        user = account.addUser("13800000001", "oldpass1", "玩家一");
        token = account.issueToken(user);
        // The token saved here is what the signed requests carry, as the first test checks in the
        // call's query.
        LoginInfo login = new LoginInfo();
        login.setUid(user.id);
        login.setToken(token);
        login.setLogin(true);
        login.setPriorLogin(true);
        SdkManager.getInstance().saveLogin(login);
        // A fully set-up activity is needed by ActivityCallback, which the helpers and the toast
        // test build against it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Clearing the static base URL keeps later tests from sending requests to a server that is
        // about to stop.
        MumuApi.baseUrl = null;
        server.stop();
    }

    @Test
    public void callReachesEndpointSignedWithCredentialsAndAnswersItsBean() {
        // One coupon, one gift card and three transactions and orders give paging and item counts
        // known answers.
        user.vipLevel = 3;
        account.addCoupon(user, "301", "满10减2", 200, 1000);
        account.addGiftCard(user, "G1", "新人礼品卡", 500);
        for (int i = 1; i <= 3; i++) {
            account.addTransaction(user, "T" + i, "钻石", 60 * i, 1);
            account.addOrder(user, "O" + i, "月卡", 30.0, 1);
        }

        UserInfoResponse info = loaded(cb -> MumuApi.getInstance().requestUserInfo(0, cb));
        assertEquals(user.id, info.getUid());
        assertEquals(3, info.getVipInfo().getLevel());
        assertEquals("优惠券", info.getItems().get(0).getDisplayName());
        assertEquals(1, info.getItems().get(0).getCount());
        // The first recorded call is the user info request; it carries the token as a query
        // parameter and the device and app ids as headers, while the signature header is checked
        // only for its length of 64 characters.
        LoopbackServer.Call call = server.calls().get(0);
        assertEquals("/v1/user/info", call.path);
        assertEquals(token, call.query.get("token"));
        assertEquals(SdkManager.getInstance().getDeviceId(), call.header("X-Device-Id"));
        assertEquals("test-app", call.header("X-App-Id"));
        assertEquals(64, call.header("X-Client-Sign").length());

        // The single coupon is usable on a 1500 order, and its deduction of 200 leaves 1500 - 200
        // = 1300 to pay.
        CouponOrderResponse coupons = loaded(cb -> MumuApi.getInstance().requestCoupons(1500, 1, cb));
        assertEquals(1, coupons.getUsableCount());
        assertEquals("301", coupons.getOrderInfo().getCouponId());
        assertEquals(1300, coupons.getOrderInfo().getShouldPay());
        GiftCardList cards = loaded(cb -> MumuApi.getInstance().requestGiftCards("order-1", 1500, 1, cb));
        assertEquals("G1", cards.getGiftCards().get(0).getCardId());
        assertEquals(500, cards.getGiftCards().get(0).getCardBalanceValue());
        // Page 1 of size 2 over three transactions holds only the third, T3, so pages are
        // zero-based and in insertion order.
        TransactionListResult coins = loaded(cb -> MumuApi.getInstance().queryTransactions(1, 2, cb));
        assertEquals(1, coins.items.size());
        assertEquals("T3", coins.items.get(0).orderId);
        // Page 0 of size 2 fills both slots; every order was added at 30.0.
        OrderListResponse orders = loaded(cb -> MumuApi.getInstance().queryOrders(0, 2, cb));
        assertEquals(2, orders.items.size());
        assertEquals(30.0, orders.items.get(1).orderPrice, 0.001);
    }

    @Test
    public void passwordSetAndChangedByOldPasswordSmsWechatAndMobile() {
        // The steps must run in this order, since each change is verified against user.password
        // and the wrong-password attempt (1004) must leave oldpass1 in place for the next call.
        assertEquals(1004, code(cb -> MumuApi.getInstance().changePasswordByOldPassword("wrong1", "newpass2", cb)));
        assertEquals(0, code(cb -> MumuApi.getInstance().changePasswordByOldPassword("oldpass1", "newpass2", cb)));
        assertEquals("newpass2", user.password);

        // The account server issues a code for the mobile under the psw_change scene, read back
        // with smsCode.
        assertEquals(0, code(cb -> MumuApi.getInstance().requestCaptcha(user.mobile, "psw_change", cb)));
        String code = account.smsCode(user.mobile);
        // wrong(code) always differs from the issued code, so the server answers 1003 and the
        // password stays unchanged.
        assertEquals(1003, code(cb -> MumuApi.getInstance().changePasswordBySms(wrong(code), "smspass3", cb)));
        assertEquals(0, code(cb -> MumuApi.getInstance().changePasswordBySms(code, "smspass3", cb)));
        assertEquals("smspass3", user.password);

        String ticket = account.issueTicket(user);
        // This route takes the token and a ticket from account.issueTicket instead of an old
        // password or SMS code.
        assertEquals(0, code(cb -> MumuApi.getInstance().changePasswordByWechat(token, ticket, "wxpass44", cb)));
        assertEquals("wxpass44", user.password);

        // The reset needs its own code under the psw_reset scene; the answer to this request is
        // not checked.
        code(cb -> MumuApi.getInstance().requestCaptcha(user.mobile, "psw_reset", cb));
        String resetCode = account.smsCode(user.mobile);
        assertEquals(0, code(cb -> MumuApi.getInstance().resetPasswordByMobile(user.mobile, resetCode, "reset555", cb)));
        assertEquals("reset555", user.password);

        // setPassword succeeds with the token alone, after four earlier changes.
        assertEquals(0, code(cb -> MumuApi.getInstance().setPassword(token, "setpass6", cb)));
        assertEquals("setpass6", user.password);
    }

    @Test
    public void payPasswordSetThenCheckedWithTriesLeft() {
        // answer() is used below instead of code() because PayPswResult also carries remainChance
        // and ticket; the empty first argument is accepted here while no pay password exists.
        assertEquals(0, code(cb -> MumuApi.getInstance().setPayPassword("", "123456", cb)));
        assertEquals("123456", user.payPassword);

        // After this first wrong attempt the server answers 2102 with 4 chances left.
        PayPswResult wrong = this.<PayPswResult>answer(cb -> MumuApi.getInstance().checkPayPassword("000000", "pay_psw_change", cb));
        assertEquals(2102, wrong.getCode());
        assertEquals(4, wrong.remainChance);
        PayPswResult right = this.<PayPswResult>answer(cb -> MumuApi.getInstance().checkPayPassword("123456", "pay_psw_change", cb));
        assertEquals(0, right.getCode());

        // Once a pay password exists the empty argument is refused with 1005, and the ticket from
        // the correct check is needed instead.
        assertEquals(1005, code(cb -> MumuApi.getInstance().setPayPassword("", "654321", cb)));
        assertEquals(0, code(cb -> MumuApi.getInstance().setPayPassword(right.ticket, "654321", cb)));
        assertEquals("654321", user.payPassword);
    }

    @Test
    public void phoneChangedWithSmsCode() {
        // The ticket is issued before the code is requested, and the code goes to the new number
        // 13900000002.
        String verifyToken = account.issueTicket(user);
        code(cb -> MumuApi.getInstance().requestCaptcha("13900000002", "mobi_change", cb));
        String code = account.smsCode("13900000002");
        assertEquals(1003, code(cb -> MumuApi.getInstance().requestChangePhone("13900000002", wrong(code), verifyToken, cb)));
        assertEquals("13800000001", user.mobile);
        assertEquals(0, code(cb -> MumuApi.getInstance().requestChangePhone("13900000002", code, verifyToken, cb)));
        assertEquals("13900000002", user.mobile);
    }

    @Test
    public void feedbackSentAndFeedbackPageFetchedWithToken() {
        // Text with non-ASCII characters and a literal ampersand is stored intact, so the form
        // body is encoded on the way; the recorded user_id is the logged-in user's.
        assertEquals(0, code(cb -> MumuApi.getInstance().sendFeedback("支付后没有到账 & 请查看", null, cb)));
        assertEquals("支付后没有到账 & 请查看", account.feedback().get(0).get("content"));
        assertEquals(String.valueOf(user.id), account.feedback().get(0).get("user_id"));
        // A raw POST through HttpUrlConnectionClient with an unencoded non-ASCII body still stores
        // the content as the second feedback entry.
        BaseResponse unencoded = this.<BaseResponse>answer(cb -> new HttpUrlConnectionClient().execute(new HttpRequest("POST",
                server.baseUrl() + "/v1/feedback", "content=还没到账&token=" + token, BaseResponse.class), cb));
        assertEquals(0, unencoded.getCode());
        assertEquals("还没到账", account.feedback().get(1).get("content"));

        // The feedback page URL is built on the same base URL and ends with the token parameter.
        FeedbackRequest page = loaded(cb -> MumuApi.getInstance().requestFeedbackInfo(token, cb));
        assertTrue(page.getUrl().startsWith(server.baseUrl()));
        assertTrue(page.getUrl().endsWith("token=" + token));
    }

    @Test
    public void serverFailureToastsItsMessageAndExceptionToastsLoadFailure() {
        // failNext makes only the next user info call fail with 5001, and ActivityCallback toasts
        // the server's own message.
        account.failNext("/v1/user/info", 5001, "服务繁忙，请稍后再试");
        MumuApi.getInstance().requestUserInfo(1, new ActivityCallback<UserInfoResponse>(activity));
        assertEquals("服务繁忙，请稍后再试", awaitToast());

        // With no handler behind this base URL the request fails, and the toast carries the
        // webview load-failure string resource instead of a server message.
        MumuApi.baseUrl = server.baseUrl() + "/gone";
        MumuApi.getInstance().requestUserInfo(1, new ActivityCallback<UserInfoResponse>(activity));
        assertEquals(activity.getString(ResourceUtil.getResourceId("string", "mumu_sdk_user_center_webview_load_fail_tips")),
                awaitToast());

        // An OK reply with an HTML body does not parse as the bean, so the plain ResponseCallback
        // gets onError with the connect-failure string and never onSuccess.
        server.handle("/busy", call -> LoopbackServer.Reply.ok("<html>busy</html>"));
        MumuApi.baseUrl = server.baseUrl() + "/busy";
        AtomicReference<String> error = new AtomicReference<>();
        MumuApi.getInstance().requestUserInfo(1, new ResponseCallback<UserInfoResponse>(activity) {
            @Override
            public void onSuccess(UserInfoResponse result) {
                error.set("success");
            }

            @Override
            public void onError(int code, String msg) {
                error.set(msg);
            }
        });
        assertEquals(activity.getString(ResourceUtil.getResourceId("string", "mumu_sdk_login_error_connect_server_fialed")),
                await(error));
    }

    /** The bean as a screen's ActivityCallback receives it (code 0 only). */
    private <T> T loaded(Consumer<ResultCallback<T>> call) {
        // On any non-zero code onDataLoaded is not called, got stays null and await fails with "no
        // answer" after five seconds.
        AtomicReference<T> got = new AtomicReference<>();
        call.accept(new ActivityCallback<T>(activity) {
            @Override
            public void onDataLoaded(T data) {
                got.set(data);
            }
        });
        return await(got);
    }

    /**
     * Yields 0 on success or the server's error code, from any call whose bean is a BaseResponse.
     */
    private int code(Consumer<ResultCallback<BaseResponse>> call) {
        return this.<BaseResponse>answer(call).getCode();
    }

    /** The bean whatever its code. */
    private <T> T answer(Consumer<ResultCallback<T>> call) {
        AtomicReference<T> got = new AtomicReference<>();
        call.accept(new ResultCallback<T>() {
            @Override
            public void onFinish(T result) {
                got.set(result);
            }

            @Override
            public void onException(Exception exception) {
                // A transport exception is thrown as an AssertionError from inside the callback
                // instead of being stored.
                throw new AssertionError(exception);
            }
        });
        return await(got);
    }

    private <T> T await(AtomicReference<T> ref) {
        // Each pass runs the main-looper tasks callbacks posted, then sleeps 10 ms; a null result
        // and no answer both end in the "no answer" assertion.
        long end = System.currentTimeMillis() + 5000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        assertNotNull("no answer", ref.get());
        return ref.get();
    }

    private String awaitToast() {
        // Resetting first keeps a toast left by an earlier step of the same test from being read
        // as this one's.
        ShadowToast.reset();
        long end = System.currentTimeMillis() + 5000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull("no toast", toast);
        // The toast uses a custom view, so its text is read from the mumu_sdk_toast_text view
        // found through ResourceUtil.
        return ((TextView) toast.getView().findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_toast_text"))).getText().toString();
    }

    private static String wrong(String code) {
        // "482913" gives "000000", and "000000" gives "111111", so the result never equals the
        // input.
        return code.equals("000000") ? "111111" : "000000";
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it; the polling loop then keeps
            // running until its deadline.
            Thread.currentThread().interrupt();
        }
    }

    private static void resetSingleton(Class<?> type) throws Exception {
        // A class without a static field named instance makes this throw NoSuchFieldException and
        // fail setUp.
        Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }
}
