/*
 * Robolectric tests of the SDK's user centre pages, run against a LoopbackServer with an
 * AccountStandIn account, so each request goes to a local server and each change shows on the
 * account's user objects. Every test starts from setUp's state: SDK singletons reset by
 * reflection, one logged-in user holding a token the account issued, and a plain game activity.
 * Pages are reached the way the app reaches them, through LaunchController with launch type 3 and
 * an action or through the floating ball's web menu. host() then builds each started intent into a
 * real LaunchActivity. Assertions read the fragment in the activity container, toasts, the
 * server's call log and the account's records, while waitFor pumps the main looper as background
 * answers arrive.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedex.services.R;
import com.obbedex.services.core.GeneralLifecycleFragment;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.MuMuQuitCallback;
import com.obbedex.services.usercenter.coupon.CouponFragment;
import com.obbedex.services.usercenter.coupon.WalletFragment;
import com.obbedex.services.usercenter.sdkcoinview.LoadMoreListView;
import com.obbedex.services.util.ResponseCallback;
import com.obbedex.services.view.FloatingBallManager;
import com.obbedex.services.view.webview.WebViewEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.AccountStandIn;
import stubserver.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    /**
     * The SDK's API is pointed at this server in setUp; its calls() log lets tests check which
     * paths were requested.
     */
    private LoopbackServer server;
    /**
     * Started with the same key passed to saveSettings; tests use it to add users and records,
     * issue tokens and tickets, and read the SMS codes it sent.
     */
    private AccountStandIn account;
    /**
     * The one user every test acts as; its password, payPassword and mobile fields are read back
     * to see what the server stored.
     */
    private AccountStandIn.User user;
    /**
     * Plain activity in the game's place: launches start from it and their intents are read with
     * shadowOf(game).
     */
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // Clearing the SdkManager singleton keeps the next getInstance() from returning the
        // previous test's manager with its login and cache.
        Field instance = SdkManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The re-init counter goes back to zero so a count left by an earlier test cannot change
        // how ResponseCallback reacts.
        Field reInit = ResponseCallback.class.getDeclaredField("sReInitTimes");
        reInit.setAccessible(true);
        reInit.set(null, 0);
        // A new FloatingBallManager per test; the ball it shows is destroyed in tearDown.
        Field ball = FloatingBallManager.class.getDeclaredField("instance");
        ball.setAccessible(true);
        ball.set(null, new FloatingBallManager());
        MuMuApiImpl.setApplication(RuntimeEnvironment.getApplication());
        ResourceUtil.init(RuntimeEnvironment.getApplication());
        // The key given here matches the one AccountStandIn.start receives below.
        SdkManager.saveSettings(false, "A1", "uc-key");
        server = LoopbackServer.start();
        account = AccountStandIn.start(server, "uc-key");
        // Points the API at the loopback server; tearDown sets it back to null.
        MumuApi.baseUrl = server.baseUrl();
        MumuApi.getInstance().setVersion(SdkManager.getInstance().getDeviceId());
        user = account.addUser("13800000001", "oldpass1", "138****0001");
        // The saved login marks the user as logged in with a token the account issued, so pages
        // open without a login step.
        LoginInfo login = new LoginInfo();
        login.setUid(user.id);
        login.setToken(account.issueToken(user));
        login.setMobile(user.mobile);
        login.setLogin(true);
        login.setPriorLogin(true);
        SdkManager.getInstance().saveLogin(login);
        // setup() takes the activity through create, start and resume, so it can start activities
        // and host dialogs.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The ball and the page stack are process-wide: their windows leave with this test's activity.
        if (FloatingBallManager.getInstance().getBall() != null) {
            FloatingBallManager.getInstance().getBall().destroy();
        }
        MuMuApiImpl.getStack().detachActivity(game);
        // Runs what the detach posted before the server stops.
        idle();
        MumuApi.baseUrl = null;
        server.stop();
    }

    private static void idle() {
        // Runs every task queued on the paused main looper; nothing posted to it runs until a test
        // idles.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls done until it returns true, pumping the main looper between tries so answers posted
     * back to it are handled. The deadline is checked before each idle, so a condition still false
     * after 15 seconds fails with timed out; with 20 ms sleeps that is about 750 tries.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    /** The SDK page LaunchController opens for launch type 3 and this action. */
    private Activity open(String action) {
        // Launch type 3 takes its action from the launch_action extra; the page opens in a new
        // activity, so the game's next started intent is built into a host.
        Bundle extras = new Bundle();
        extras.putString("launch_action", action);
        LaunchController.launchWithTypeAndExtras(game, 3, extras);
        return host(shadowOf(game).getNextStartedActivity());
    }

    /**
     * The ball over the game opens the web user centre, whose page sends this command (a prompt
     * "mumusdk://…" or a bridge call); returns the SDK page that opens.
     */
    private Activity fromBall(String command) {
        // The game is attached to the page stack and the ball shown before openMenu puts the web
        // user centre on top of the stack; idle lets it load.
        MuMuApiImpl.getStack().attachActivity(game);
        FloatingBallManager.getInstance().showBall(game);
        FloatingBallManager.getInstance().getBall().getView().openMenu();
        idle();
        // The WebView is the first child of the top page's root view.
        WebView web = (WebView) ((ViewGroup) MuMuApiImpl.getStack().getTop().getRootView()).getChildAt(0);
        // The result's receiver does nothing: the tests look at the page that opens, not at the
        // prompt's answer.
        JsPromptResult result = new JsPromptResult(r -> { });
        // Commands in the SDK scheme go in as a JS prompt; anything else, such as the JSON bridge
        // call in the change-phone test, goes in as a JS alert.
        if (command.startsWith(JsCommandHandler.SCHEME)) {
            shadowOf(web).getWebChromeClient().onJsPrompt(web, "", command, "", result);
        } else {
            shadowOf(web).getWebChromeClient().onJsAlert(web, "", command, result);
        }
        return host(shadowOf(game).getNextStartedActivity());
    }

    /** The settings page from the ball, once the profile its entries go by is cached. */
    private Activity settings() throws Exception {
        Activity host = fromBall("mumusdk://setting");
        waitFor(() -> SdkManager.getInstance().findCachedUser(user.id) != null);
        return host;
    }

    private static Activity host(Intent intent) {
        // LaunchActivity is built from the intent the game started and taken through its
        // lifecycle; idle lets its first fragment transaction commit.
        Activity host = Robolectric.buildActivity(com.obbedex.services.activity.LaunchActivity.class, intent).setup().get();
        idle();
        return host;
    }

    private static Fragment page(Activity host) {
        // Idling first commits pending fragment transactions, so the lookup sees the page a click
        // has just opened.
        idle();
        return host.getFragmentManager().findFragmentById(R.id.mumu_sdk_activity_container);
    }

    private static <T extends View> T view(Activity host, int id) {
        // Unchecked cast: the caller's declared type decides the view type, and a wrong one fails
        // with ClassCastException at the caller.
        return (T) page(host).getView().findViewById(id);
    }

    private static String lastToast() {
        // Null when no toast was shown; otherwise the text is read from the SDK's own toast
        // layout.
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.mumu_sdk_toast_text)).getText().toString();
    }

    private boolean called(String path) {
        // True if any logged request went to exactly this path, whatever its answer; used to prove
        // that a check stopped before the network.
        for (LoopbackServer.Call call : server.calls()) {
            if (call.path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    private static void type(View layout, String text) {
        ((EditText) layout.findViewById(R.id.mumu_sdk_input_edittext)).setText(text);
    }

    /** Lays the list out tall enough to show every row, then stops a scroll at its end. */
    private static void scrollToEnd(LoadMoreListView list) {
        // An exact size of 800 by 40000 pixels is tall enough for all twelve rows these tests
        // load, so getChildCount() covers the whole list.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 40000);
        // First visible 0, visible count equal to the laid-out children and total equal to
        // getCount() tell the list that its last row is on screen.
        list.onScroll(list, 0, list.getChildCount(), list.getCount());
        // The idle scroll state that follows is what the tests rely on to load the next page.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    // The user centre shows id, mobile, VIP level and growth and the server's menu; each
    // action opens its screen, from the menu and from launch type 3, and a web item its page;
    // launch types 5 and 6 open the settings and the messages.
    @Test
    public void userCenterShowsTheAccountAndEachActionOpensItsScreen() throws Exception {
        // Setting the level on the account's user makes the header read VIP2.
        user.vipLevel = 2;
        Activity host = open("user_center");
        final GridView grid = view(host, R.id.mumu_sdk_uc_grid);
        // The menu comes from the server, so the grid is empty until its answer arrives.
        waitFor(() -> grid.getAdapter().getCount() > 0);
        assertEquals("ID：" + user.id, ((TextView) view(host, R.id.mumu_sdk_uc_nickname)).getText().toString());
        assertEquals("13800000001 2027-12-31", ((TextView) view(host, R.id.mumu_sdk_uc_phone)).getText().toString());
        assertEquals("VIP2", ((TextView) view(host, R.id.mumu_sdk_uc_level)).getText().toString());
        // 66 agrees with growth 200 out of 300 (200 plus the 100 still needed), 66.7 rounded down.
        assertEquals(66, ((ProgressBar) view(host, R.id.mumu_sdk_uc_growth_bar)).getProgress());
        assertEquals("成长值 200，距下一级还差 100", ((TextView) view(host, R.id.mumu_sdk_uc_growth_text)).getText().toString());

        // Expected page for grid positions 0 to 5; position 5 is the web item.
        Class<?>[] screens = {CouponFragment.class, GiftFragment.class, FeedbackFragment.class, MessageFragment.class,
                WalletFragment.class, GeneralLifecycleFragment.class};
        for (int i = 0; i < screens.length; i++) {
            // The grid is looked up again each round because going back restores the user centre
            // page.
            GridView menu = view(host, R.id.mumu_sdk_uc_grid);
            menu.performItemClick(null, i, 0);
            assertEquals(screens[i], page(host).getClass());
            if (i == 5) {
                // The web item's page gets its address in the url argument.
                assertEquals(server.baseUrl() + "/v1/web/activity", page(host).getArguments().getString("url"));
            }
            // Back plus idle returns to the user centre before the next position is clicked.
            host.onBackPressed();
            idle();
        }

        // Parallel arrays: each action's expected page; wallet and coin_recharge both lead to
        // WalletFragment.
        String[] actions = {"set_psw", "change_psw", "change_mobile", "feedback", "my_message", "coupon", "gift", "wallet", "coin_recharge"};
        Class<?>[] opened = {SetPasswordFragment.class, ChangePasswordFragment.class, ChangePhoneFragment.class,
                FeedbackFragment.class, MessageFragment.class, CouponFragment.class, GiftFragment.class,
                WalletFragment.class, WalletFragment.class};
        for (int i = 0; i < actions.length; i++) {
            // Each open() builds a new host activity; the action doubles as the assertion message.
            assertEquals(actions[i], opened[i], page(open(actions[i])).getClass());
        }
        // Launch types 5 and 6 need no action extra.
        LaunchController.launchWithType(game, 5);
        assertEquals(SettingsFragments.class, page(host(shadowOf(game).getNextStartedActivity())).getClass());
        LaunchController.launchWithType(game, 6);
        assertEquals(MessageFragment.class, page(host(shadowOf(game).getNextStartedActivity())).getClass());
    }

    // Settings → login password proves the account by the old password or by an SMS code,
    // then takes the new one (two different entries are refused before the server is asked) and
    // goes back to the settings page.
    @Test
    public void changePasswordProvesTheAccountByOldPasswordOrSmsThenTakesTheNewOne() throws Exception {
        Activity host = settings();
        view(host, R.id.mumu_sdk_settings_password).performClick();
        assertTrue(page(host) instanceof ChangePasswordFragment);
        // ChangePasswordFragment first takes the old password in field 1.
        type(view(host, R.id.mumu_sdk_edittext_layout_1), "oldpass1");
        view(host, R.id.mumu_sdk_input_button).performClick();
        assertTrue(page(host) instanceof NewPasswordFragment);
        // Two different new passwords must be refused with the mismatch toast, and nothing may
        // reach change_password.
        type(view(host, R.id.mumu_sdk_edittext_layout_1), "newpass1");
        type(view(host, R.id.mumu_sdk_edittext_layout_2), "newpass2");
        view(host, R.id.mumu_sdk_input_button).performClick();
        idle();
        assertEquals("两次输入的密码不一致", lastToast());
        assertFalse(called("/v1/user/change_password"));
        // With field 2 matching, the request goes out; the wait covers both the stored password
        // and the return to settings.
        type(view(host, R.id.mumu_sdk_edittext_layout_2), "newpass1");
        view(host, R.id.mumu_sdk_input_button).performClick();
        waitFor(() -> "newpass1".equals(user.password) && page(host) instanceof SettingsFragments);
        waitFor(() -> "密码修改成功".equals(lastToast()));
        TextView toastText = ShadowToast.getLatestToast().getView().findViewById(R.id.mumu_sdk_toast_text);
        // Index 0 of getCompoundDrawables() is the left drawable, so the success toast carries an
        // icon beside its text.
        assertNotNull(toastText.getCompoundDrawables()[0]);

        view(host, R.id.mumu_sdk_settings_password).performClick();
        // The retrieve option switches the check to SMS; the wait is on the account having sent a
        // code to the current mobile.
        view(host, R.id.mumu_sdk_retrieve_option).performClick();
        waitFor(() -> account.smsCode(user.mobile) != null);
        // In the SMS variant the code goes in field 2; fields 1 and 2 then take the new password
        // twice.
        type(view(host, R.id.mumu_sdk_edittext_layout_2), account.smsCode(user.mobile));
        view(host, R.id.mumu_sdk_input_button).performClick();
        type(view(host, R.id.mumu_sdk_edittext_layout_1), "smspass1");
        type(view(host, R.id.mumu_sdk_edittext_layout_2), "smspass1");
        view(host, R.id.mumu_sdk_input_button).performClick();
        waitFor(() -> "smspass1".equals(user.password) && page(host) instanceof SettingsFragments);
    }

    // Settings → pay password sets a first one; once set, the old one is checked first (2102
    // shows the tries left), then changed with the ticket of the check; back on settings closes it.
    @Test
    public void payPasswordIsSetThenVerifiedWithTriesLeftAndChanged() throws Exception {
        Activity host = settings();
        // With no pay password yet this entry goes straight to setting one: the same six digits
        // twice.
        view(host, R.id.mumu_sdk_settings_pay_password).performClick();
        type(view(host, R.id.mumu_sdk_edittext_layout_1), "123456");
        type(view(host, R.id.mumu_sdk_edittext_layout_2), "123456");
        view(host, R.id.mumu_sdk_input_button).performClick();
        waitFor(() -> "123456".equals(user.payPassword) && page(host) instanceof SettingsFragments);

        // Once a pay password is stored, the same entry opens the old-password check instead.
        view(host, R.id.mumu_sdk_settings_pay_password).performClick();
        assertTrue(page(host) instanceof VerifyOldPayPswFragment);
        // A wrong old password; the wait is on the warning view becoming visible with its text.
        type(view(host, R.id.mumu_sdk_edittext_layout_2), "000000");
        view(host, R.id.mumu_sdk_input_button).performClick();
        final TextView warn = view(host, R.id.mumu_sdk_warn_view);
        waitFor(() -> warn.getVisibility() == View.VISIBLE);
        assertEquals("你还有4次输入机会！", warn.getText().toString());

        // The right old password passes the check and leads on to NewPasswordFragment.
        type(view(host, R.id.mumu_sdk_edittext_layout_2), "123456");
        view(host, R.id.mumu_sdk_input_button).performClick();
        waitFor(() -> page(host) instanceof NewPasswordFragment);
        type(view(host, R.id.mumu_sdk_edittext_layout_1), "654321");
        type(view(host, R.id.mumu_sdk_edittext_layout_2), "654321");
        view(host, R.id.mumu_sdk_input_button).performClick();
        waitFor(() -> "654321".equals(user.payPassword) && page(host) instanceof SettingsFragments);
        host.onBackPressed();
        assertTrue(host.isFinishing());
    }

    // Change phone, from the page's command: after the identity check by SMS the captcha
    // button counts down, a wrong code shows the server's message, success saves the new mobile.
    @Test
    public void changePhoneCountsDownShowsServerErrorAndSavesTheNewMobile() throws Exception {
        // A JSON method call, so fromBall sends it through the alert path.
        Activity host = fromBall("{\"method\":\"jumpToMobileChangePage\"}");
        assertTrue(page(host) instanceof ChangePhoneFragment);
        // The identity step waits for the cached profile before any click.
        waitFor(() -> SdkManager.getInstance().findCachedUser(user.id) != null);
        // The input button is clicked once before the captcha button and again after the code is
        // typed; that second click moves to ChangePhoneFragment2.
        view(host, R.id.mumu_sdk_input_button).performClick();
        view(host, R.id.mumu_sdk_identify_captcha_bt).performClick();
        waitFor(() -> account.smsCode(user.mobile) != null);
        ((EditText) view(host, R.id.mumu_sdk_identify_input)).setText(account.smsCode(user.mobile));
        view(host, R.id.mumu_sdk_input_button).performClick();
        waitFor(() -> page(host) instanceof ChangePhoneFragment2);
        ((EditText) view(host, R.id.mumu_sdk_uc_change_phone_new_number)).setText("13900000002");
        Button captcha = view(host, R.id.mumu_sdk_uc_change_phone_new_captcha_bt);
        captcha.performClick();
        // Right after the click the captcha button is disabled while it counts down.
        assertFalse(captcha.isEnabled());
        // Two seconds of looper time let the countdown tick; its text is then a number below 120.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(Integer.parseInt(captcha.getText().toString()) < 120);
        waitFor(() -> account.smsCode("13900000002") != null);

        ((EditText) view(host, R.id.mumu_sdk_uc_change_phone_new_captcha)).setText("000000");
        view(host, R.id.mumu_sdk_uc_change_phone_change).performClick();
        waitFor(() -> "验证码错误".equals(lastToast()));

        ((EditText) view(host, R.id.mumu_sdk_uc_change_phone_new_captcha)).setText(account.smsCode("13900000002"));
        view(host, R.id.mumu_sdk_uc_change_phone_change).performClick();
        // Success updates both the SDK's active login and the account's user.
        waitFor(() -> "13900000002".equals(SdkManager.getInstance().getActiveLogin().getMobile()));
        assertEquals("13900000002", user.mobile);
    }

    // Screens the system recreates, e.g. on rotation: the change-phone step still sends its ticket, a
    // confirm-only dialog keeps its title and single button, and a dialog whose caller's callback is
    // lost closes.
    @Test
    public void recreatedScreensKeepTheirStateOrClose() throws Exception {
        // A separate activity so recreate() can rebuild it with its fragments, as happens on
        // rotation.
        ActivityController<Activity> rotated = Robolectric.buildActivity(Activity.class).setup();
        // The fragment gets a ticket issued directly by the account, skipping the identity step.
        rotated.get().getFragmentManager().beginTransaction()
                .add(android.R.id.content, ChangePhoneFragment2.newInstance(account.issueTicket(user)), "phone").commit();
        idle();
        rotated.recreate();
        idle();
        // After recreate() the fragment is found by tag in the new activity, and its views belong
        // to the restored instance.
        View phone = rotated.get().getFragmentManager().findFragmentByTag("phone").getView();
        ((EditText) phone.findViewById(R.id.mumu_sdk_uc_change_phone_new_number)).setText("13900000002");
        phone.findViewById(R.id.mumu_sdk_uc_change_phone_new_captcha_bt).performClick();
        waitFor(() -> account.smsCode("13900000002") != null);
        ((EditText) phone.findViewById(R.id.mumu_sdk_uc_change_phone_new_captcha)).setText(account.smsCode("13900000002"));
        phone.findViewById(R.id.mumu_sdk_uc_change_phone_change).performClick();
        waitFor(() -> "手机号更换成功".equals(lastToast()));
        assertEquals("13900000002", user.mobile);

        // Shown under tag e5, the tag the other dialogs in these tests use as well.
        ConfirmDialog.show(rotated.get(), R.string.mumu_sdk_unbind_wechat_alert);
        idle();
        rotated.recreate();
        idle();
        View dialog = rotated.get().getFragmentManager().findFragmentByTag("e5").getView();
        assertEquals("确定要解绑微信吗？", ((TextView) dialog.findViewById(R.id.mumu_sdk_subtitle)).getText().toString());
        // Button 1 hidden means the recreated dialog still offers only its confirm button.
        assertEquals(View.GONE, dialog.findViewById(R.id.mumu_sdk_input_button_1).getVisibility());
        dialog.findViewById(R.id.mumu_sdk_input_button_2).performClick();
        idle();

        // After recreation this dialog's callback is gone, and the test expects no e5 fragment at
        // all.
        UnbindWechatDialog.show(rotated.get(), () -> { });
        idle();
        rotated.recreate();
        idle();
        assertNull(rotated.get().getFragmentManager().findFragmentByTag("e5"));
        // Same outcome for ConfirmDialog with a listener: only the listener-free form survives
        // recreation.
        ConfirmDialog.showWithListener(rotated.get(), R.string.mumu_sdk_unbind_wechat_alert, new ConfirmDialog.ConfirmListener() {
            @Override public void onConfirm() { }
            @Override public void onCancel() { }
        });
        idle();
        rotated.recreate();
        idle();
        assertNull(rotated.get().getFragmentManager().findFragmentByTag("e5"));
    }

    // Feedback is sent with its contact digits; an empty text is refused.
    @Test
    public void feedbackIsSentWithContactAndAnEmptyTextIsRefused() throws Exception {
        Activity host = open("feedback");
        EditText contact = view(host, R.id.mumu_sdk_uc_feedback_contact);
        contact.setText("13800000001");
        // A contact alone is not enough: commit stays disabled while the feedback text is empty.
        assertFalse(view(host, R.id.mumu_sdk_uc_feedback_commit).isEnabled());
        // The send key on the contact field goes around the button, so the empty-text check also
        // runs there; it toasts and makes no /v1/feedback call.
        contact.onEditorAction(EditorInfo.IME_ACTION_SEND);
        idle();
        assertEquals("请输入反馈内容", lastToast());
        assertFalse(called("/v1/feedback"));

        ((EditText) view(host, R.id.mumu_sdk_uc_feedback_text)).setText("充值未到账");
        view(host, R.id.mumu_sdk_uc_feedback_commit).performClick();
        // The account records each feedback as a map; the first must hold the text and contact
        // exactly as typed.
        waitFor(() -> !account.feedback().isEmpty());
        assertEquals("充值未到账", account.feedback().get(0).get("content"));
        assertEquals("13800000001", account.feedback().get(0).get("contact"));
    }

    // Messages, gifts and coupons list their items and page on at the end of the list.
    @Test
    public void messagesGiftsAndCouponsListTheirItemsAndPageOn() throws Exception {
        // Twelve of each kind: two more than a first page of ten, so one page-on loads the rest.
        for (int i = 1; i <= 12; i++) {
            account.addMessage(user, "消息" + i, 1);
            account.addGiftCard(user, "card" + i, "礼品卡" + i, 100 * i);
            account.addCoupon(user, "c" + i, "券" + i, 500, 1000);
        }
        String[] actions = {"my_message", "gift", "coupon"};
        String[] firstRows = {"消息1", "礼品卡1", "券1"};
        for (int i = 0; i < actions.length; i++) {
            Activity host = open(actions[i]);
            final LoadMoreListView list = view(host, R.id.mumu_sdk_uc_list);
            // The first page holds ten rows, and row 0 is the first item added.
            waitFor(() -> list.getAdapter().getCount() == 10);
            View row = list.getAdapter().getView(0, null, list);
            assertEquals(firstRows[i], ((TextView) row.findViewById(R.id.mumu_sdk_uc_list_item_title)).getText().toString());
            scrollToEnd(list);
            // After the scroll the count without the footer reaches all twelve.
            waitFor(() -> dataCount(list) == 12);
        }
    }

    /** Rows without the loading footer. */
    private static int dataCount(ListView list) {
        // The loading footer counts in getCount(), so it is subtracted before comparing with item
        // counts.
        return list.getCount() - list.getFooterViewsCount();
    }

    // The wallet lists its entries; its bills show the coin records (a recharge adds coin) and
    // orders and page on with the next page (not the first one again).
    @Test
    public void walletListsItsEntriesAndBillsPageOnWithTheNextPage() throws Exception {
        // One coupon makes the entry read a count of 1; twelve coin records and twelve orders give
        // each bill tab a first page of ten and a second of two.
        account.addCoupon(user, "c1", "券1", 500, 1000);
        for (int i = 1; i <= 12; i++) {
            account.addTransaction(user, "T" + i, "SDK币充值", 10 * i, 1);
            account.addOrder(user, "O" + i, "钻石", 6.0, 1);
        }
        Activity host = open("wallet");
        final TextView couponEntry = view(host, R.id.mumu_sdk_uc_wallet_coupon);
        waitFor(() -> couponEntry.getText().toString().equals("优惠券 (1)"));
        // The coin entry starts out selected.
        assertTrue(((TextView) view(host, R.id.mumu_sdk_uc_wallet_coin)).isSelected());

        view(host, R.id.mumu_sdk_uc_wallet_coin).performClick();
        idle();
        assertTrue(page(host) instanceof BillFragment);
        final LoadMoreListView list = view(host, R.id.mumu_sdk_bill_list);
        // The null check covers the time before the list has an adapter.
        waitFor(() -> list.getAdapter() != null && dataCount(list) == 10);
        View row = list.getAdapter().getView(0, null, list);
        // First row is T1: 10 coins (10 × 1) shown with a plus sign.
        assertEquals("+10 SDK币", ((TextView) row.findViewById(R.id.mumu_sdk_bill_item_sdk_coin_num)).getText().toString());
        scrollToEnd(list);
        waitFor(() -> dataCount(list) == 12);
        // Collecting all twelve ids shows the second page added new items: T12 last and twelve
        // distinct ids, where a repeat of page one would give duplicates.
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            ids.add(((OrderInfo) list.getAdapter().getItem(i)).orderId);
        }
        assertEquals("T12", ids.get(11));
        assertEquals(12, new java.util.HashSet<>(ids).size());

        // Switching to the order tab shows ten rows at once, starting at O1.
        view(host, R.id.mumu_sdk_bill_tab_order).performClick();
        assertEquals(10, dataCount(list));
        assertEquals("O1", ((OrderInfo) list.getAdapter().getItem(0)).orderId);
        scrollToEnd(list);
        waitFor(() -> dataCount(list) == 12);
        assertEquals("O12", ((OrderInfo) list.getAdapter().getItem(11)).orderId);
    }

    // The exit dialog (launch type 4) shows the ad; confirm reports quit confirmed, close
    // reports cancelled.
    @Test
    public void exitDialogShowsTheAdAndReportsConfirmAndCancel() throws Exception {
        // The ad image is 64 by 32; the width check below shows the bitmap on screen is this
        // image.
        account.addAd("https://ad.example/page", account.addImage("ad.png", 64, 32, 0x3366CC));
        final List<Boolean> quits = new ArrayList<>();
        // Each callback appends to quits, so the list records how many reports came and of which
        // kind.
        MuMuQuitCallback quit = new MuMuQuitCallback() {
            @Override
            public void onConfirm() {
                quits.add(true);
            }

            @Override
            public void onCancel() {
                quits.add(false);
            }
        };
        // The callback is registered before each launch; it is registered again before the second
        // dialog.
        MuMuApiImpl.getInstance().getHandler().register(quit);
        LaunchController.launchWithType(game, 4);
        final Activity host = host(shadowOf(game).getNextStartedActivity());
        final ImageView ad = view(host, R.id.mumu_sdk_exit_img);
        // The click listener and the bitmap appear only once the ad request and the image download
        // finish.
        waitFor(ad::hasOnClickListeners);
        waitFor(() -> ad.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) ad.getDrawable()).getBitmap().getWidth());
        ad.performClick();
        // A tap on the ad starts an activity whose data is the ad's link.
        assertEquals("https://ad.example/page", shadowOf(host).getNextStartedActivity().getDataString());
        view(host, R.id.mumu_sdk_exit_confirm).performClick();
        // Exactly one report, true for confirm, and the host finishes.
        assertEquals(1, quits.size());
        assertTrue(quits.get(0));
        assertTrue(host.isFinishing());

        MuMuApiImpl.getInstance().getHandler().register(quit);
        LaunchController.launchWithType(game, 4);
        Activity second = host(shadowOf(game).getNextStartedActivity());
        view(second, R.id.mumu_sdk_exit_cancel).performClick();
        // The second report, from close, is false.
        assertEquals(false, quits.get(1));
        assertTrue(second.isFinishing());
    }

    // The unbind-WeChat dialog confirms only on its confirm button; the web dialog loads
    // its page, shows it when loaded and closes when the page fails.
    @Test
    public void unbindWechatConfirmsOnlyOnConfirmAndWebDialogShowsItsPage() throws Exception {
        final List<String> confirmed = new ArrayList<>();
        // Each confirmation adds one entry, so the list size counts how often the callback ran.
        UnbindWechatDialog.ConfirmCallback callback = () -> confirmed.add("yes");
        UnbindWechatDialog.show(game, callback);
        idle();
        DialogFragment dialog = (DialogFragment) game.getFragmentManager().findFragmentByTag("e5");
        assertEquals("确定要解绑微信吗？", ((TextView) dialog.getView().findViewById(R.id.mumu_sdk_subtitle)).getText().toString());
        // Button 1 dismisses without calling back.
        dialog.getView().findViewById(R.id.mumu_sdk_input_button_1).performClick();
        idle();
        assertTrue(confirmed.isEmpty());
        UnbindWechatDialog.show(game, callback);
        idle();
        dialog = (DialogFragment) game.getFragmentManager().findFragmentByTag("e5");
        dialog.getView().findViewById(R.id.mumu_sdk_input_button_2).performClick();
        idle();
        assertEquals(1, confirmed.size());
        // Confirm also dismisses the dialog, leaving no e5 fragment.
        assertTrue(game.getFragmentManager().findFragmentByTag("e5") == null);

        String url = server.baseUrl() + "/v1/web/notice";
        WebDialogFragment.showWebDialog(game, url);
        idle();
        Fragment web = game.getFragmentManager().findFragmentByTag("e5");
        WebViewEx webView = (WebViewEx) web.getView().findViewById(R.id.mumu_sdk_dialog_webview);
        // The web dialog loads the given URL into its WebViewEx.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // The client's callbacks are called directly: a finished page makes the view visible, and
        // an error then removes the dialog.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertEquals(View.VISIBLE, webView.getVisibility());
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "failed", url);
        idle();
        assertTrue(game.getFragmentManager().findFragmentByTag("e5") == null);
    }
}
