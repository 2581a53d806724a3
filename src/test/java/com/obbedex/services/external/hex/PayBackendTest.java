/*
 * Drives GameAuthManager.pay through several pay channels against an OrderStandIn served over TLS
 * by a LoopbackServer, and checks both what the order server recorded and what one shared
 * PayCallback received. Each callback result is appended to results as {code, desc, productId},
 * and awaitResult waits for a given index, so the n-th result of a test sits at index n. Waiting
 * pumps the Robolectric main looper and sleeps until a condition holds or fifteen seconds pass.
 * Other tests reach directly into ChannelManager, PayHandlerFactory and PayOrderHelper, and one
 * reports a rebate to a plain LoopbackServer with an AccountStandIn.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.alipay.sdk.app.PayTask;
import com.netease.mpay.plugin.Action;
import com.netease.mpay.plugin.Callback;
import com.netease.mpay.plugin.MPayPluginExecutor;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.MPayBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.AccountStandIn;
import stubserver.LoopbackServer;
import stubserver.OrderStandIn;

@RunWith(RobolectricTestRunner.class)
// The order stand-in speaks TLS through the JDK's own provider, which Conscrypt would displace.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PayBackendTest {
    private LoopbackServer server;
    private OrderStandIn orders;
    private Activity activity;
    /**
     * Filled in callback order and never cleared within a test, so indices keep counting across
     * several payments; JUnit makes a new instance, and so a new list, for each test.
     */
    private final List<Object[]> results = new ArrayList<>();
    private final PayCallback callback = new PayCallback() {
        @Override
        public void onPayResult(int code, String desc, String productId) {
            results.add(new Object[]{code, desc, productId});
        }
    };

    @Before
    public void setUp() throws Exception {
        MuMuApiImpl.setApplication(RuntimeEnvironment.getApplication());
        // Nulls the static SdkManager instance so no object from an earlier test is reused.
        Field instance = SdkManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // A1 and S1 match what OrderStandIn and initSdk receive below; one test swaps the secret
        // to get a signature failure.
        SdkManager.saveSettings(false, "A1", "S1");
        server = LoopbackServer.startTls(OrderStandIn.serverContext());
        orders = new OrderStandIn(server, "A1", "S1");
        // Undone by OrderStandIn.restoreTrust in tearDown.
        OrderStandIn.trustStandIn();
        SdkConfig.setDefaultHost(orders.host());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameAuthManager.getInstance().initSdk(activity, "A1", "S1");
        // u1 is the user id the recorded orders carry; a later test sets an empty token to pay
        // without an account.
        GameAuthManager.getInstance().setAccount(activity, "u1", "tok1");
    }

    @After
    public void tearDown() {
        // Turns off the executor the mpay test registers, which reads this flag, and drops
        // PayTask's canned answer so no later test inherits them.
        mpayEnabled = false;
        PayTask.answerWith(null);
        SdkConfig.setDefaultHost(null);
        OrderStandIn.restoreTrust();
        server.stop();
    }

    /**
     * Every payment is 6.0 CNY for product p1 named Gem, count 1; only the channel, the app order
     * id and the optional status hook vary.
     */
    private void pay(PayChannel channel, String appOrderId, StatusQueryable queryable) {
        PayParams params = new PayParams();
        params.setCount(1);
        GameAuthManager.getInstance().pay(activity, channel, appOrderId, 6.0, "CNY", "p1", "Gem", params, callback, queryable);
    }

    private void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            // The deadline is asserted before each pass, so a condition that never holds fails
            // with "timed out".
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private Object[] awaitResult(int index) throws Exception {
        waitFor(() -> results.size() > index);
        return results.get(index);
    }

    @Test
    public void aliAppPayCreatesOrderAndMapsAlipayStatus() throws Exception {
        // Checked pairwise: 9000 gives 1, 8000 gives 2, 6001 gives 3 and 4000 gives 0. Each round
        // uses a new order id, G0 to G3, so result i and the last order both belong to round i.
        String[] statuses = {"9000", "8000", "6001", "4000"};
        int[] codes = {1, 2, 3, 0};
        for (int i = 0; i < statuses.length; i++) {
            PayTask.answerWith(statuses[i]);
            pay(PayChannel.ALIAPPPAY, "G" + i, null);
            assertEquals(codes[i], awaitResult(i)[0]);
            OrderStandIn.Order order = orders.lastOrder();
            assertEquals("G" + i, order.appOrderId);
            assertEquals("u1", order.userId);
            assertEquals("app", order.payMode);
            assertEquals("alipay", order.payMethod);
            // The orderInfo the server issued reaches PayTask unchanged.
            assertEquals(order.orderInfo, PayTask.lastOrderInfo());
        }
    }

    @Test
    public void orderWithoutAccountOrWithBadSignatureFails() throws Exception {
        // With a wrong secret the payment ends with code 0.
        GameAuthManager.getInstance().initSdk(activity, "A1", "wrong-secret");
        pay(PayChannel.ALIAPPPAY, "G1", null);
        assertEquals(0, awaitResult(0)[0]);
        GameAuthManager.getInstance().setAccount(activity, "u1", "");
        pay(PayChannel.ALIAPPPAY, "G2", null);
        // lastOrder being null after both attempts shows neither the bad-signature order nor the
        // empty-token one was stored.
        assertEquals("没有登陆成功", awaitResult(1)[1]);
        assertEquals(null, orders.lastOrder());
    }

    @Test
    public void aliQrDialogShowsBitmapAndPollingReportsPaidThenStops() throws Exception {
        // The dialog's first ImageView holds the QR bitmap, 200 pixels wide, and the order was
        // created in superqr_new mode.
        pay(PayChannel.ALISUPERQRPAY, "Q1", null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView image = find(dialog.findViewById(android.R.id.content), ImageView.class);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(200, bitmap.getWidth());
        assertEquals("superqr_new", orders.lastOrder().payMode);
        // Marking the order paid on the server is picked up by polling, which reports 1 with 支付成功
        // and dismisses the dialog.
        orders.markPaid(orders.lastOrder().orderId);
        Object[] result = awaitResult(0);
        assertEquals(1, result[0]);
        assertEquals("支付成功", result[1]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void weixinQrByCallHandsPayloadAndPollingReportsFailedThenStops() throws Exception {
        final int[] asked = {0};
        // Counts how often it is asked and always answers true; the count shows later that asking
        // stopped.
        StatusQueryable queryable = () -> {
            asked[0]++;
            return true;
        };
        pay(PayChannel.WEIXINQRPAY, "Q2", queryable);
        // Code 4 comes first and carries the order's orderInfo in the productId slot, which can be
        // encoded as a 120 by 120 QR code.
        Object[] first = awaitResult(0);
        assertEquals(4, first[0]);
        OrderStandIn.Order order = orders.lastOrder();
        assertEquals("qrcode", order.payMode);
        assertEquals(order.orderInfo, first[2]);
        assertNotNull(QrCodeUtil.createQrCode((String) first[2], 120, 120));
        orders.markFailed(order.orderId);
        Object[] second = awaitResult(1);
        assertEquals(0, second[0]);
        assertEquals("支付失败", second[1]);
        // After 300 ms and a looper pass both the query count and the result count are unchanged,
        // so polling ended with the failure result.
        int askedAtEnd = asked[0];
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(askedAtEnd, asked[0]);
        assertEquals(2, results.size());
    }

    @Test
    public void channelInitSucceedsOnlyWhenAMethodIsSupported() {
        final List<Object[]> inits = new ArrayList<>();
        InitCallback record = (code, msg, methods) -> inits.add(new Object[]{code, methods});
        // initSdk is overridden to do nothing so only channel init runs; with channels emptied,
        // the first init finds no supported method and reports 0.
        ChannelManager manager = new ChannelManager() {
            @Override
            public void initSdk(Context context, String payNo, String signKey) {
            }
        };
        manager.channels.clear();
        manager.init(activity, new SdkConfig("A1", "S1", "mumu"), record);
        // This channel reports 1 with ALIAPPPAY, so the second init reports 1 and that method.
        manager.channels.put(PayChannel.ALIAPPPAY, new AliPayChannel() {
            @Override
            public void init(Context context, InitCallback cb) {
                notifyInitResult(context, 1, "", new PayChannel[]{PayChannel.ALIAPPPAY}, cb);
            }
        });
        manager.init(activity, new SdkConfig("A1", "S1", "mumu"), record);
        assertEquals(0, inits.get(0)[0]);
        assertEquals(1, inits.get(1)[0]);
        assertEquals(PayChannel.ALIAPPPAY, ((PayChannel[]) inits.get(1)[1])[0]);
    }

    @Test
    public void queryWithNoMatchingOrderReportsUnknownOnce() throws Exception {
        // Neither id is known to the server; the callback receives an empty list, and the extra
        // 200 ms wait catches a second call, which must not come.
        PayOrder missing = new PayOrder();
        missing.orderId = "M0";
        missing.appOrderId = "X";
        final List<List<SimpleRecord>> calls = new ArrayList<>();
        PayHandlerFactory.getHandler(PayChannel.ALIAPPPAY).queryMatrixOrder(missing, calls::add);
        waitFor(() -> !calls.isEmpty());
        Thread.sleep(200);
        assertEquals(1, calls.size());
        assertTrue(calls.get(0).isEmpty());
    }

    @Test
    public void weixinH5TellsUserWithoutWeixinAndOpensPageWithIt() throws Exception {
        // The H5 channel shows a dialog whose WebView loads the order's orderInfo as a URL.
        pay(PayChannel.WEIXINH5PAY, "H1", null);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        WebView page = find(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), WebView.class);
        ShadowWebView shadowPage = shadowOf(page);
        assertEquals(orders.lastOrder().orderInfo, shadowPage.getLastLoadedUrl());
        // With no activity for the weixin scheme, following a weixin link reports 0 with 未安装微信.
        shadowPage.getWebViewClient().shouldOverrideUrlLoading(page, "weixin://wap/pay?prepayid=1");
        Object[] noWeixin = awaitResult(0);
        assertEquals(0, noWeixin[0]);
        assertEquals("未安装微信", noWeixin[1]);

        // An activity with a VIEW filter for the weixin scheme in the shadow package manager makes
        // such links resolvable for the second payment.
        ComponentName weixin = new ComponentName("com.tencent.mm", "com.tencent.mm.WebEntry");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(weixin);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("weixin");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(weixin, filter);
        pay(PayChannel.WEIXINH5PAY, "H2", null);
        // Also waits for a WebView other than the first, since the latest dialog could still be
        // the one from H1.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), WebView.class) != page);
        WebView page2 = find(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), WebView.class);
        shadowOf(page2).getWebViewClient().shouldOverrideUrlLoading(page2, "weixin://wap/pay?prepayid=2");
        // Following the link now starts an activity with that URI instead of reporting a result.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("weixin://wap/pay?prepayid=2", started.getDataString());
        orders.markPaid(orders.lastOrder().orderId);
        // No result comes from the page, so checkAllPayResults asks the server and reports the
        // paid order as 1.
        GameAuthManager.getInstance().checkAllPayResults();
        assertEquals(1, awaitResult(1)[0]);
    }

    /**
     * volatile, since isSupport may be read from another thread than the one that writes it.
     */
    private volatile boolean mpayEnabled;

    @Test
    public void mpayBridgeResultsMapAsResultRunnable() throws Exception {
        final List<String> actions = new ArrayList<>();
        final int[] answer = {0};
        mpayEnabled = true;
        MPayBridge.getInstance().getImpl().registerExecutor(new MPayPluginExecutor() {
            @Override
            public Action getAction() {
                return Action.PAY;
            }

            @Override
            public boolean isSupport() {
                return mpayEnabled;
            }

            @Override
            public void execute(String action, Callback cb) {
                actions.add(action);
                // Records the action string and answers with the code set for the current round.
                cb.onResult(answer[0], "mpay " + answer[0]);
            }
        });
        // Checked pairwise: bridge code 0 gives 1, 10 gives 2, 12 gives 3 and 7 gives 0.
        int[] bridge = {0, 10, 12, 7};
        int[] codes = {1, 2, 3, 0};
        for (int i = 0; i < bridge.length; i++) {
            answer[0] = bridge[i];
            pay(PayChannel.ALIAPPPAY, "B" + i, null);
            assertEquals(codes[i], awaitResult(i)[0]);
        }
        // The first action is JSON with m set to payAli and order set to the orderInfo of M100001,
        // the first order of this test; one action per payment makes four.
        JSONObject sent = new JSONObject(actions.get(0));
        assertEquals("payAli", sent.getString("m"));
        assertEquals(orders.order("M100001").orderInfo, sent.getString("order"));
        assertEquals(4, actions.size());
    }

    @Test
    public void payOrderHelperBuildsParamsWithCouponOrGiftCards() throws Exception {
        Intent launch = new Intent();
        launch.putExtra("app_order_id", "G9");
        launch.putExtra("product_name", "Gem");
        launch.putExtra("price", "6.00");
        PayData payData = new PayData(launch);
        // The price string 6.00 becomes 600 in minor units.
        assertEquals(600, payData.getPayParam().amount);

        CouponOrderResponse.CouponInfo coupon = new CouponOrderResponse.CouponInfo();
        coupon.setCouponId("77");
        coupon.setDeductPrice(100);
        payData.setAvailableCoupon(coupon);
        payData.setSelectedCoupon(coupon);
        payData.setPayMode(PayData.MODE_COUPON);
        // The order id is the app order id G9, and the coupon becomes a product list entry with
        // user_coupon_id 77 and coupon_rebate 100.
        PayParams withCoupon = PayOrderHelper.createPayOrder(1, PayChannel.ALISUPERQRPAY, payData);
        assertEquals("G9", withCoupon.getOrderId());
        JSONObject used = withCoupon.getProductList().getJSONObject(0);
        assertEquals("77", used.getString("user_coupon_id"));
        assertEquals(100, used.getInt("coupon_rebate"));

        // Card C1 with balance 600 covers the whole 600 price; the rebate takes all 600 from C1.
        GiftCardList cards = JsonMapper.fromJson("{\"gift_cards\":[{\"card_no\":\"C1\",\"balance_minor\":600}]}", GiftCardList.class);
        payData.setGiftCards(cards);
        payData.setGiftCards(payData.getGiftCards());
        payData.setRebate(JsonMapper.fromJson("{\"total_rebate\":600,\"gift_card_usages\":[{\"card_no\":\"C1\",\"rebate\":600}]}",
                GiftCardUsageResult.class));
        payData.setPayMode(PayData.MODE_GIFT_CARD);
        PayParams withCards = PayOrderHelper.createPayOrder(1, PayChannel.ALISUPERQRPAY, payData);
        // Card usage goes to the extra list, so hasExtra is true, and getGiftCardUsed reports the
        // 600 rebated.
        assertEquals("C1", withCards.getExtraList().getJSONObject(0).getString("card_no"));
        assertEquals(600, withCards.getExtraList().getJSONObject(0).getInt("rebate"));
        assertTrue(withCards.hasExtra());
        assertEquals(600, payData.getGiftCardUsed());

        // Cards covering the whole price pay the order on the server at once.
        GameAuthManager.getInstance().pay(activity, PayChannel.ALISUPERQRPAY, "G9", 6.0, "CNY", "p1", "Gem", withCards, callback, null);
        // The result is 1 with G9 in the third slot, and the server recorded payMethod gift_card
        // with C1 in its gift_cards request.
        assertEquals(1, awaitResult(0)[0]);
        assertEquals("G9", results.get(0)[2]);
        assertEquals("gift_card", orders.lastOrder().payMethod);
        assertEquals("C1", orders.lastOrder().request.getJSONArray("gift_cards").getJSONObject(0).getString("card_no"));
    }

    @Test
    public void rebateReportCarriesCouponAndPriceInMinorUnits() throws Exception {
        // A plain HTTP server separate from the TLS order server; the account server is keyed with
        // S1, the secret saved in setUp.
        LoopbackServer api = LoopbackServer.start();
        try {
            AccountStandIn account = AccountStandIn.start(api, "S1");
            LoginInfo login = new LoginInfo();
            login.setUid(8);
            login.setToken(account.issueToken(account.addUser("13800000008", "pass1234", "玩家")));
            login.setLogin(true);
            // Switches the current login to uid 8 with a token the account server issued.
            SdkManager.getInstance().switchPriorLogin(login);
            MumuApi.baseUrl = api.baseUrl();
            MumuApi.getInstance().setVersion(SdkManager.getInstance().getDeviceId());

            Intent launch = new Intent();
            launch.putExtra("app_order_id", "G8");
            launch.putExtra("product_id", "p8");
            launch.putExtra("price", "6.00");
            PayData payData = new PayData(launch);
            CouponOrderResponse.CouponInfo coupon = new CouponOrderResponse.CouponInfo();
            coupon.setCouponId("77");
            coupon.setDeductPrice(100);
            payData.setSelectedCoupon(coupon);
            payData.setPayMode(PayData.MODE_COUPON);
            // submitRebate answers asynchronously; the server records the price 6.00 as the string
            // 600, item_id p8 and coupon 77.
            PayOrderHelper.submitRebate(activity, 1, payData);
            waitFor(() -> !account.rebates().isEmpty());
            assertEquals("600", account.rebates().get(0).get("price"));
            assertEquals("p8", account.rebates().get(0).get("item_id"));
            assertEquals("77", account.rebates().get(0).get("user_coupon_id"));
        } finally {
            // The static base URL is reset and the server stopped even when an assertion fails.
            MumuApi.baseUrl = null;
            api.stop();
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
