/*
 * Drives the SDK's pay screens end to end under Robolectric against two local servers:
 * `AccountStandIn` on a plain `LoopbackServer` for login, coupons, pay methods, coins, retention
 * and rebates, and `OrderStandIn` on a TLS one for orders. `setUp` clears static singletons and
 * counters, points the SDK at both servers and registers a global callback. Each test then logs in
 * through `logIn`, starts a purchase with `pay()`, which returns the `LaunchActivity`, and walks
 * the fragments in its container with the `page`, `view`, `text` and `tile` helpers. Asynchronous
 * server answers are awaited with `waitFor`, which polls while draining the main looper. Results
 * the game would see are collected in `payCodes` and `logoutCodes`.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.activity.PayDummyActivity;
import com.obbedex.services.cloudphone.CloudPhoneChannel;
import com.obbedex.services.cloudphone.CloudPhoneManager;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.MuMuPayCallback;
import com.obbedex.services.usercenter.coupon.CouponPageFactory;
import com.obbedex.services.usercenter.sdkcoinview.PayMethodView;
import com.obbedex.services.util.ResponseCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.baidu.cloud.service.CloudGaming;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.AccountStandIn;
import stubserver.LoopbackServer;
import stubserver.OrderStandIn;

/**
 * The fields hold the per-test servers, user and game activity. Both code lists are instance
 * fields, so each test starts with them empty, and assertions index into them in callback order.
 */
@RunWith(RobolectricTestRunner.class)
// The order stand-in speaks TLS through the JDK's own provider, which Conscrypt would displace.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PayScreensTest {
    /**
     * Serves the account API whose base URL is written into `MumuApi.baseUrl`.
     */
    private LoopbackServer server;
    /**
     * Started with TLS, so `setUp` must also install trust for it through
     * `OrderStandIn.trustStandIn`.
     */
    private LoopbackServer orderServer;
    private AccountStandIn account;
    private OrderStandIn orders;
    /**
     * The logged-in player. Tests change its coin balance and read it back to check what the
     * server charged.
     */
    private AccountStandIn.User user;
    /**
     * A plain activity that plays the game: `pay()` is called on it, and it starts the SDK's
     * `LaunchActivity`.
     */
    private Activity game;
    /**
     * One entry per `MuMuPayCallback.onFinished` call, in order. Tests compare entries with
     * `PayResult` codes.
     */
    private final List<Integer> payCodes = new ArrayList<>();
    /**
     * One entry per `onLogout` call on the global event callback.
     */
    private final List<Integer> logoutCodes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // `SdkManager`, `GameAuthManager` and `ResponseCallback` keep static state across tests in
        // one JVM. Resetting them by reflection makes each test see a first-time SDK with a zero
        // re-init count.
        Field instance = SdkManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // A fresh pay manager, as in a new process: it configures itself with this test's keys on first use.
        Field payManager = GameAuthManager.class.getDeclaredField("instance");
        payManager.setAccessible(true);
        payManager.set(null, null);
        Field reInit = ResponseCallback.class.getDeclaredField("sReInitTimes");
        reInit.setAccessible(true);
        reInit.set(null, 0);
        // The application must be set before `ResourceUtil.init` and before any SDK singleton is
        // built from it below.
        MuMuApiImpl.setApplication(RuntimeEnvironment.getApplication());
        ResourceUtil.init(RuntimeEnvironment.getApplication());
        // The app id "A1" and key "pay-key" given here must match the ones both servers are
        // started with, or their requests would not be accepted.
        SdkManager.saveSettings(false, "A1", "pay-key");
        server = LoopbackServer.start();
        account = AccountStandIn.start(server, "pay-key");
        // The base URL is set before `getInstance().setVersion`, so the API singleton built here
        // already points at the local account server.
        MumuApi.baseUrl = server.baseUrl();
        MumuApi.getInstance().setVersion(SdkManager.getInstance().getDeviceId());
        // The order server's TLS context comes from `OrderStandIn`. `trustStandIn` then lets the
        // SDK's HTTPS client accept it, and `tearDown` undoes this with `restoreTrust`.
        orderServer = LoopbackServer.startTls(OrderStandIn.serverContext());
        orders = new OrderStandIn(orderServer, "A1", "pay-key");
        OrderStandIn.trustStandIn();
        SdkConfig.setDefaultHost(orders.host());
        user = account.addUser("13800000002", "pass1234", "玩家");
        // The coin test enters this same six-digit password on the coin pay page.
        user.payPassword = "123456";
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Only `onLogout` is recorded. The UI-showing callback is ignored because no test asserts
        // on it.
        MuMuApiImpl.getInstance().getHandler().register(new MuMuGlobalEventCallback() {
            @Override
            public void isShowingSdkUI(boolean showing) {
            }

            @Override
            public void onLogout(int code) {
                logoutCodes.add(code);
            }
        });
    }

    @After
    public void tearDown() {
        // Static settings are put back to null so a later test class does not reach these servers
        // after they stop.
        MumuApi.baseUrl = null;
        SdkConfig.setDefaultHost(null);
        OrderStandIn.restoreTrust();
        orderServer.stop();
        server.stop();
    }

    /**
     * Builds the login the SDK would have after a real sign-in. The token and ticket are issued by
     * the account server, so later server calls made for this user authenticate. `saveLogin` makes
     * it the active login.
     */
    private void logIn() throws Exception {
        LoginInfo login = new LoginInfo();
        login.setUid(user.id);
        login.setToken(account.issueToken(user));
        login.setGameUid("g" + user.id);
        login.matrixToken = account.issueTicket(user);
        login.setLogin(true);
        login.setPriorLogin(true);
        SdkManager.getInstance().saveLogin(login);
    }

    /**
     * Runs every task that is due on the paused main looper. Server answers arrive on other
     * threads and post back here, so nothing shows until this runs.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls `done` until true, failing with "timed out" after 20 seconds. It checks first, so a
     * condition already met returns at once without idling. Each round idles the main looper, then
     * sleeps 20 ms to let network threads progress.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    /**
     * Overwritten by every `pay()` call. A test that needs a particular launch copies it before
     * calling `pay()` again.
     */
    private ActivityController<LaunchActivity> launch;

    /** The game pays "宝石" for 6.00 with its pay callback; returns the SDK's pay activity. */
    private Activity pay() throws Exception {
        // Order "o1", product "p1", price "6.00", server "s1" and role "r1" are the values later
        // read back from the order server, the rebate report and the cloud-phone message.
        MuMuApiImpl.getInstance().pay(game, "o1", "p1", "宝石", "6.00", "", "", "s1", "r1", new MuMuPayCallback() {
            @Override
            public void onFinished(int code) {
                payCodes.add(code);
            }
        });
        // Takes the intent the SDK started from the game activity and builds the `LaunchActivity`
        // from it by hand, since Robolectric does not launch started activities on its own.
        Intent intent = shadowOf(game).getNextStartedActivity();
        launch = Robolectric.buildActivity(LaunchActivity.class, intent).setup();
        idle();
        return launch.get();
    }

    /** The goods page once the pay methods, coupons and gift cards have arrived. */
    private GoodsInfoFragment goods(final Activity host) throws Exception {
        // The page counts as ready once the goods container is visible and a total price is shown.
        // The total appears only after the server data the page waits on.
        waitFor(() -> page(host) instanceof GoodsInfoFragment
                && view(host, R.id.mumu_sdk_goods_info_container).getVisibility() == View.VISIBLE
                && text(host, R.id.mumu_sdk_total_price).length() > 0);
        // Answers that land just after the conditions hold, such as the coupon rebate, get 300 ms
        // and one more idle so they are applied before callers read the page.
        Thread.sleep(300);
        idle();
        return (GoodsInfoFragment) page(host);
    }

    /**
     * Idles first so pending fragment transactions are committed, then returns whatever fragment
     * now fills the SDK's container.
     */
    private static Fragment page(Activity host) {
        idle();
        return host.getFragmentManager().findFragmentById(R.id.mumu_sdk_activity_container);
    }

    private static View view(Activity host, int id) {
        return page(host).getView().findViewById(id);
    }

    private static String text(Activity host, int id) {
        return ((TextView) view(host, id)).getText().toString();
    }

    /**
     * Pay method tiles are read by position in the methods container, which follows the server's
     * order of methods.
     */
    private static PayMethodView tile(Activity host, int index) {
        return (PayMethodView) ((ViewGroup) view(host, R.id.mumu_sdk_pay_methods_container)).getChildAt(index);
    }

    /**
     * A tile counts as selected when its background image was created from the selected icon
     * resource. The tile's own selection state is not read.
     */
    private static boolean isSelected(PayMethodView tile) {
        ImageView bg = tile.findViewById(R.id.mumu_sdk_pay_methods_selected_bg);
        return shadowOf(bg.getDrawable()).getCreatedFromResId() == R.drawable.mumu_sdk_icon_pay_selected;
    }

    /**
     * Fails unless the latest alert dialog is showing, then presses its positive button and runs
     * what the click posts.
     */
    private static void confirmDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Depth-first search of a view tree for a `TextView` whose text equals `text` exactly. It is
     * used on a toast's custom view, whose layout is not known here.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    // The goods page shows item, price and user id (its login's, else the active one); the pay
    // methods come from the server's config with the previous one preselected; a coupon changes the total; confirm pays by the chosen method.
    @Test
    public void goodsPageShowsOrderAndServerMethodsAndPaysByTheChosenOne() throws Exception {
        logIn();
        // Coupon "c1" has a value of 100, so with prices in cents it takes 1.00 off the 6.00
        // order, giving the 5.00 asserted below.
        account.addCoupon(user, "c1", "满减券", 100, 0);
        final Activity host = pay();
        goods(host);
        assertEquals("宝石", text(host, R.id.mumu_sdk_pay_item_name));
        assertEquals("￥6.00", text(host, R.id.mumu_sdk_pay_price));
        assertEquals("用户ID：" + user.id, text(host, R.id.mumu_sdk_pay_user_id));
        assertEquals("payment_alipay_app", tile(host, 0).getPayMethodKey());
        assertEquals("payment_weixin_qrcode", tile(host, 1).getPayMethodKey());
        // The server offers two methods here, so the third tile of the container is hidden.
        assertEquals(View.GONE, tile(host, 2).getVisibility());
        assertTrue(isSelected(tile(host, 0)));
        // The best coupon is applied: 6.00 - 1.00.
        assertEquals("￥5.00", text(host, R.id.mumu_sdk_total_price));
        // Choosing "nothing" drops the coupon and the total returns to the full 6.00. Choosing the
        // coupon row applies it again.
        view(host, R.id.mumu_sdk_nothing_container).performClick();
        assertEquals("￥6.00", text(host, R.id.mumu_sdk_total_price));
        view(host, R.id.mumu_sdk_coupon_container).performClick();
        assertEquals("￥5.00", text(host, R.id.mumu_sdk_total_price));

        // The method picked before is picked again when the page comes back.
        tile(host, 1).performClick();
        // A new goods page shown with a null login. It must restore tile 1 from the earlier click
        // and not fall back to the server default.
        ActivityRecordManager.getInstance().findRecord(host).showFragment(GoodsInfoFragment.newInstance(null, 1), host);
        goods(host);
        assertTrue(isSelected(tile(host, 1)));
        assertFalse(isSelected(tile(host, 0)));

        tile(host, 0).performClick();
        // Drains every start-for-result recorded so far. The check after the confirm click then
        // sees only the activity the click started.
        while (shadowOf(host).getNextStartedActivityForResult() != null) {
            // The game's start of this activity is on the same list.
        }
        view(host, R.id.mumu_sdk_input_button).performClick();
        // Start of the pay activity waits for the order answer, so the test polls with `peek`
        // before taking the intent.
        waitFor(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(PayDummyActivity.class.getName(), started.getComponent().getClassName());

        // A page opened for a given login shows that login's user.
        LoginInfo other = new LoginInfo();
        other.setUid(77);
        // A login with uid 77 is passed in, and the user id line must show 77 and not the active
        // user's id.
        ActivityRecordManager.getInstance().findRecord(host).showFragment(GoodsInfoFragment.newInstance(other, 1), host);
        goods(host);
        assertEquals("用户ID：77", text(host, R.id.mumu_sdk_pay_user_id));
    }

    // The goods page offers Alipay QR and WeChat H5 when the server's config names them, its
    // default chosen.
    @Test
    public void goodsPageOffersTheMethodsTheServerNames() throws Exception {
        logIn();
        // The default method list is replaced by two others, and the server default names the
        // second. So tile 1, not tile 0, must be preselected.
        account.payMethods.clear();
        account.payMethods.put("payment_alipay_qrcode", "支付宝扫码");
        account.payMethods.put("payment_weixin_h5", "微信支付");
        account.defaultPayMethod = "payment_weixin_h5";
        Activity host = pay();
        goods(host);
        assertEquals("payment_alipay_qrcode", tile(host, 0).getPayMethodKey());
        assertEquals("payment_weixin_h5", tile(host, 1).getPayMethodKey());
        assertTrue(isSelected(tile(host, 1)));
    }

    // The coupon and gift-card pickers answer the goods page, the server recomputing the rebate;
    // picking past the order's amount reports the limit.
    @Test
    public void pickersAnswerTheGoodsPageWithTheServersRebate() throws Exception {
        logIn();
        // Coupons of 100 and 300 and gift cards of 400, 300 and 100 against a 6.00 order. This
        // lets the test see the cards' deduction cap.
        account.addCoupon(user, "c1", "小券", 100, 0);
        account.addCoupon(user, "c2", "大券", 300, 0);
        account.addGiftCard(user, "g1", "礼品卡一", 400);
        account.addGiftCard(user, "g2", "礼品卡二", 300);
        account.addGiftCard(user, "g3", "礼品卡三", 100);
        final Activity host = pay();
        goods(host);

        view(host, R.id.mumu_sdk_pay_coupon_extra_Layout).performClick();
        // The coupon list holds three rows: the two coupons and one more. The test waits until all
        // three are loaded.
        waitFor(() -> page(host) instanceof CouponPageFactory.CouponSelectFragment
                && ((ListView) view(host, R.id.mumu_sdk_coupon_list_view)).getAdapter().getCount() == 3);
        ListView coupons = (ListView) view(host, R.id.mumu_sdk_coupon_list_view);
        // Rows 1 and 2 hold the coupons in an order this test does not assume. It picks whichever
        // row starts with the small coupon's name, so the total becomes 6.00 − 1.00 = 5.00.
        int small = coupons.getAdapter().getItem(1).toString().startsWith("小券") ? 1 : 2;
        coupons.performItemClick(null, small, small);
        goods(host);
        assertEquals("￥5.00", text(host, R.id.mumu_sdk_total_price));

        view(host, R.id.mumu_sdk_pay_gift_card_extra_layout).performClick();
        final ListView cards = (ListView) view(host, R.id.mumu_sdk_gift_card_list_view);
        final GiftCardAdapter adapter = (GiftCardAdapter) cards.getAdapter();
        assertEquals(3, adapter.getCount());
        // Rows are built with `adapter.getView` and clicked directly instead of through the list.
        // Card 0 (400) deducts 4 and leaves 2 to pay. Card 1 (300) would make 7, but the deduction
        // is capped at the order's 6, leaving 0.
        adapter.getView(0, null, cards).performClick();
        waitFor(() -> text(host, R.id.mumu_sdk_gift_card_total_view).equals("已选1张，抵扣￥4，还需支付￥2"));
        adapter.getView(1, null, cards).performClick();
        waitFor(() -> text(host, R.id.mumu_sdk_gift_card_total_view).equals("已选2张，抵扣￥6，还需支付￥0"));
        // With the order fully covered, a third card is refused with a toast and the selection
        // stays at two cards.
        adapter.getView(2, null, cards).performClick();
        idle();
        assertTrue(showsText(ShadowToast.getLatestToast().getView(), "已选礼品卡已足额抵扣，无需再选"));
        assertEquals(2, adapter.getSelectedCards().size());
        view(host, R.id.mumu_sdk_gift_card_confirm_btn).performClick();
        goods(host);
        // The total reads "￥0" with no decimals, unlike the "￥6.00" form used elsewhere.
        assertEquals("￥0", text(host, R.id.mumu_sdk_total_price));
    }

    // The QR page shows the code with "scan with"; a paid order leads to the success page; back
    // asks first, then shows the server's retention offer, or cancels with a rebate report.
    @Test
    public void qrPageShowsCodeFollowsPaymentAndAsksBeforeLeaving() throws Exception {
        logIn();
        final Activity host = pay();
        goods(host);
        // Tile 1 carries the QR code method in the default config, so confirming opens the QR
        // page.
        tile(host, 1).performClick();
        view(host, R.id.mumu_sdk_input_button).performClick();
        waitFor(() -> page(host) instanceof PayQrCodeFragment
                && view(host, R.id.mumu_sdk_pay_qrcode_loaded_layout).getVisibility() == View.VISIBLE);
        assertEquals("请使用微信扫码支付", text(host, R.id.mumu_sdk_pay_qrcode_msg));
        assertTrue(((ImageView) view(host, R.id.mumu_sdk_pay_qrcode)).getDrawable() instanceof BitmapDrawable);
        assertEquals("o1", orders.lastOrder().appOrderId);
        // Marking the order paid on the order server is all that is needed here. The QR page's
        // status polling must notice it and move to the result page.
        orders.markPaid(orders.lastOrder().orderId);
        waitFor(() -> page(host) instanceof PayResultFragment);
        assertEquals("支付成功", text(host, R.id.mumu_sdk_pay_result_msg));

        // A retention payload of type 4 makes the server answer back with an offer, so leaving
        // goes to the retention page.
        account.payRetention = new JSONObject().put("retention_type", 4).put("title", "限时优惠");
        final Activity second = pay();
        goods(second);
        tile(second, 1).performClick();
        view(second, R.id.mumu_sdk_input_button).performClick();
        waitFor(() -> page(second) instanceof PayQrCodeFragment);
        // The first back press only opens a confirm dialog, so the QR page stays until the dialog
        // is confirmed.
        second.onBackPressed();
        idle();
        assertTrue(page(second) instanceof PayQrCodeFragment);
        confirmDialog();
        waitFor(() -> page(second) instanceof PayRetentionFragment);

        account.payRetention = null;
        final Activity third = pay();
        goods(third);
        tile(third, 1).performClick();
        view(third, R.id.mumu_sdk_input_button).performClick();
        waitFor(() -> page(third) instanceof PayQrCodeFragment);
        third.onBackPressed();
        confirmDialog();
        // With no retention payload, confirming leaves the activity and reports a rebate. The
        // rebate carries the product "p1" and price "600", which is 6.00 in cents, and the game
        // gets `CANCELED`.
        waitFor(() -> third.isFinishing() && !account.rebates().isEmpty());
        assertEquals("p1", account.rebates().get(0).get("item_id"));
        assertEquals("600", account.rebates().get(0).get("price"));
        assertEquals(PayResult.CANCELED.getCode(), (int) payCodes.get(payCodes.size() - 1));

        // The order is paid after the pay activity is gone: its late result must not break the game.
        final Activity fourth = pay();
        ActivityController<LaunchActivity> fourthLaunch = launch;
        goods(fourth);
        tile(fourth, 1).performClick();
        view(fourth, R.id.mumu_sdk_input_button).performClick();
        waitFor(() -> page(fourth) instanceof PayQrCodeFragment
                && view(fourth, R.id.mumu_sdk_pay_qrcode_loaded_layout).getVisibility() == View.VISIBLE);
        orders.markPaid(orders.lastOrder().orderId);
        // The pay activity is destroyed right after the order is marked paid, so a status answer
        // still in flight lands on a dead page.
        fourthLaunch.pause().stop().destroy();
        // The status rounds already started end within their 5 s wait; let them end here, not in a later test.
        for (int i = 0; i < 150; i++) {
            Thread.sleep(50);
            idle();
        }
    }

    // The result page shows success or failure, also when the system recreates it; return to
    // game reports the result's code to the game's pay callback.
    @Test
    public void resultPageReportsItsResultToTheGame() throws Exception {
        logIn();
        // Codes 1 and 0 are fed in turn and should give the success page with its icon, then the
        // failure page with its icon.
        int[] codes = {1, 0};
        String[] texts = {"支付成功", "支付失败"};
        int[] icons = {R.drawable.mumu_sdk_icon_pay_result_success, R.drawable.mumu_sdk_icon_pay_result_failed};
        for (int i = 0; i < codes.length; i++) {
            GoodsInfoFragment page = goods(pay());
            // The in-app pay activity answers.
            Intent data = new Intent().putExtra("pay_result_code", codes[i]).putExtra("pay_result_msg", "m")
                    .putExtra("pay_result_channel", PayChannel.ALIAPPPAY);
            // Calls the goods page's result handler directly with request code 1, as the in-app
            // pay activity's answer would arrive.
            page.onActivityResult(1, Activity.RESULT_OK, data);
            // `recreate` rebuilds the activity as after a configuration change. The result page
            // must come back from saved state with the same message and icon.
            final Activity host = launch.recreate().get();
            assertTrue(page(host) instanceof PayResultFragment);
            assertEquals(texts[i], text(host, R.id.mumu_sdk_pay_result_msg));
            ImageView icon = (ImageView) view(host, R.id.mumu_sdk_pay_result_icon);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            view(host, R.id.mumu_sdk_pay_return_game).performClick();
            idle();
            assertTrue(host.isFinishing());
        }
        // Exactly two codes, one per round, prove that the return button reports once and that
        // recreation does not report again.
        assertEquals(2, payCodes.size());
        assertEquals(PayResult.SUCCESS.getCode(), (int) payCodes.get(0));
        assertEquals(PayResult.FAILED.getCode(), (int) payCodes.get(1));
    }

    // The retention offer shows the card of its type; confirm returns to the pay page with the
    // offer applied; close cancels the payment.
    @Test
    public void retentionOfferShowsItsCardConfirmReturnsAndCloseCancels() throws Exception {
        logIn();
        // A new-coupon offer worth 200, which the card shows as "2" (200 cents), with a minimum
        // charge of 500.
        account.payRetention = new JSONObject().put("retention_type", RetentionInfo.RETENTION_TYPE_NEW_COUPON)
                .put("coupon_info", new JSONObject().put("coupon_type", 0).put("par_value", 200)
                        .put("minimum_charges", 500).put("user_coupon_id", "n1"));
        final Activity host = pay();
        goods(host);
        host.onBackPressed();
        confirmDialog();
        waitFor(() -> page(host) instanceof PayRetentionFragment);
        assertEquals(View.VISIBLE, view(host, R.id.mumu_sdk_pay_retention_new_coupon_layout).getVisibility());
        assertEquals(View.GONE, view(host, R.id.mumu_sdk_pay_retention_old_coupon_layout).getVisibility());
        assertEquals(View.GONE, view(host, R.id.mumu_sdk_pay_retention_time_layout).getVisibility());
        assertEquals("2", text(host, R.id.mumu_sdk_pay_retention_new_coupon_price));
        view(host, R.id.mumu_sdk_pay_retention_confirm_btn).performClick();
        goods(host);
        // Confirming the offer returns to the goods page with the pay data flagged as a retention
        // page. That flag is why the next back press cancels without asking the server again.
        assertTrue(ActivityRecordManager.getInstance().findRecord(host).getPayData().isRetentionPage());
        // With the offer applied, leaving again cancels without a second offer.
        host.onBackPressed();
        confirmDialog();
        assertTrue(host.isFinishing());

        final Activity second = pay();
        goods(second);
        second.onBackPressed();
        confirmDialog();
        waitFor(() -> page(second) instanceof PayRetentionFragment);
        view(second, R.id.mumu_sdk_pay_retention_close_btn).performClick();
        idle();
        assertTrue(second.isFinishing());
        // Two codes: the first from the cancel after the applied offer, the second from closing
        // the offer page. Both report `CANCELED`.
        assertEquals(2, payCodes.size());
        assertEquals(PayResult.CANCELED.getCode(), (int) payCodes.get(1));
    }

    // Inside a cloud phone the goods page pays through the host: the pay message carries the order with its
    // server and role, the host's result 1 shows the success page, and 3 leaves with the rebate report.
    @Test
    public void cloudPhonePayGoesThroughTheHost() throws Exception {
        // A `CloudPhoneChannel` left bound by an earlier test would ignore the binding set up
        // below, so it is destroyed first.
        CloudPhoneChannel.getInstance().destroy(); // an earlier SDK init in this JVM may have bound it
        // Any bind to the named component is answered with the binder of a `CloudGaming` service
        // built by Robolectric. The SDK's channel then talks to it in process.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.baidu.cloud.service", "com.baidu.cloud.service.CloudGaming"),
                Robolectric.setupService(CloudGaming.class).onBind(null));
        CloudPhoneManager.getInstance().init(game);
        CloudPhoneChannel.getInstance().init(game);
        idle();
        try {
            logIn();
            // The host's answer 1 should lead to the success page, and 3 should leave the activity
            // with a rebate report.
            int[] hostCodes = {1, 3};
            for (int hostCode : hostCodes) {
                CloudGaming.setPayCode(hostCode);
                final Activity host = pay();
                goods(host);
                tile(host, 0).performClick();
                view(host, R.id.mumu_sdk_input_button).performClick();
                // `idleFor` moves the main looper's clock 100 ms per round, so delayed messages
                // from the channel run. It gives up after 100 rounds, or earlier once the result
                // page shows or the activity finishes.
                for (int i = 0; i < 100 && !(page(host) instanceof PayResultFragment) && !host.isFinishing(); i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    Thread.sleep(20);
                }
                if (hostCode == 1) {
                    assertEquals("支付成功", text(host, R.id.mumu_sdk_pay_result_msg));
                    view(host, R.id.mumu_sdk_pay_return_game).performClick();
                    idle();
                    assertEquals(PayResult.SUCCESS.getCode(), (int) payCodes.get(payCodes.size() - 1));
                } else {
                    waitFor(() -> host.isFinishing() && !account.rebates().isEmpty());
                }
            }
            // The last pay message sent to the host is kept. Its data must carry the order id,
            // server and role passed to `pay()`.
            JSONObject sent = null;
            for (JSONObject msg : CloudGaming.received()) {
                if ("/cloud_phone/pay".equals(msg.getString("uri"))) sent = msg.getJSONObject("params").getJSONObject("data");
            }
            assertEquals("o1", sent.getString("app_orderid"));
            assertEquals("s1", sent.getString("serverid"));
            assertEquals("r1", sent.getString("roleid"));
        } finally {
            // Puts the static pay code back to 3 and unbinds both singletons, so later tests start
            // without a cloud phone.
            CloudGaming.setPayCode(3);
            CloudPhoneManager.getInstance().destroy();
            CloudPhoneChannel.getInstance().destroy();
        }
    }

    // Coin pay takes the coin when the balance covers the order, and refuses when it does not.
    @Test
    public void coinPayWithEnoughAndWithTooLittleBalance() throws Exception {
        logIn();
        // The 6.00 order costs 600 coins. A balance of 1000 pays and leaves 400, while 300 is
        // refused and stays 300.
        int[] balances = {1000, 300};
        for (int balance : balances) {
            user.coinBalance = balance;
            final Activity host = pay();
            goods(host);
            // The coin row shows, and the first confirm opens the coin page with no method chosen,
            // so coin pay is the page's default here.
            assertEquals(View.VISIBLE, view(host, R.id.mumu_sdk_coin_container).getVisibility());
            view(host, R.id.mumu_sdk_input_button).performClick();
            waitFor(() -> page(host) instanceof CoinPayFragment);
            ((EditText) view(host, R.id.mumu_sdk_coin_pay_password)).setText("123456");
            view(host, R.id.mumu_sdk_input_button).performClick();
            if (balance == 1000) {
                waitFor(() -> page(host) instanceof PayResultFragment);
                assertEquals(400, user.coinBalance);
                view(host, R.id.mumu_sdk_pay_return_game).performClick();
                idle();
                assertEquals(PayResult.SUCCESS.getCode(), (int) payCodes.get(0));
            } else {
                waitFor(() -> text(host, R.id.mumu_sdk_coin_pay_tip).length() > 0);
                assertEquals("SDK币余额不足", text(host, R.id.mumu_sdk_coin_pay_tip));
                assertEquals(300, user.coinBalance);
                assertTrue(page(host) instanceof CoinPayFragment);
            }
        }
    }

    // A pay launch without a logged-in user logs out with 205 and reports cancelled.
    @Test
    public void payWithoutLoginLogsOutAndCancels() throws Exception {
        // No `logIn` call, so the SDK has no active user. Launching pay must log out with code 205
        // and finish the pay activity.
        Activity host = pay();
        waitFor(() -> !logoutCodes.isEmpty());
        assertTrue(host.isFinishing());
        assertEquals(205, (int) logoutCodes.get(0));
        assertEquals(PayResult.CANCELED.getCode(), (int) payCodes.get(0));
    }
}
