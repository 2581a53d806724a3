/*
 * Robolectric tests of the floating ball over a game activity and of the services around it: touch
 * handling, the hide icon and lock dialog, link routing, the host-browser bridge, heartbeat alarms
 * and upgrade downloads. setUp resets SDK singletons by reflection, points the API, the host
 * bridge and the event repository at a LoopbackServer, and initialises the SDK on a plain
 * activity. Most tests then log in a saved user through a LaunchActivity built from the game's
 * started intent. Touches go straight to the ball view and time moves only when a test advances
 * the paused main looper, so animations and delayed tasks run on demand. Server answers come on
 * other threads, and await polls for them.
 */
package com.obbedex.services.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.MuMuInitCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.hex.ConfigUtil;
import com.obbedex.services.external.hex.FloatingHideView;
import com.obbedex.services.external.hex.H5ViewProvider;
import com.obbedex.services.external.hex.HeartBeatManager;
import com.obbedex.services.external.hex.HostBridge;
import com.obbedex.services.external.hex.LockDialog;
import com.obbedex.services.external.hex.MumuApi;
import com.obbedex.services.external.hex.ResourceUtil;
import com.obbedex.services.external.hex.SchemeRouter;
import com.obbedex.services.external.hex.SdkManager;
import com.obbedex.services.external.hex.SdkPrefs;
import com.obbedex.services.external.hex.UpgradeEnvelope;
import com.obbedex.services.external.hex.UpgradeInfo;
import com.obbedex.services.external.hex.UpgradeManager;
import com.obbedex.services.util.ResponseCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.AccountStandIn;
import stubserver.FrontendStandIn;
import stubserver.LoopbackServer;
import stubserver.PackageStandIn;

@RunWith(RobolectricTestRunner.class)
public class BallTest {
    /**
     * The test application, used for strings, files, system services and the broadcasts it sends.
     */
    private Application app;
    private Activity game;
    private LoopbackServer server;
    private AccountStandIn account;
    /**
     * Every login result the game's callback receives, in order; login() expects exactly one, with
     * code 0.
     */
    private final List<MuMuLoginInfo> logins = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Nulling the SdkManager and MumuApi singletons and zeroing the re-init counter keep state
        // from earlier tests out; the ball manager is replaced outright.
        setStatic(SdkManager.class, "instance", null);
        setStatic(MumuApi.class, "instance", null);
        setStatic(ResponseCallback.class, "sReInitTimes", 0);
        setStatic(FloatingBallManager.class, "instance", new FloatingBallManager());
        server = LoopbackServer.start();
        account = AccountStandIn.start(server, "test-key");
        // Three base URLs point at the same server: the API, the host bridge and the event
        // repository.
        MumuApi.baseUrl = server.baseUrl();
        HostBridge.baseUrl = server.baseUrl();
        com.netease.gpdd.fcount.repo.EventRepo.baseUrl = server.baseUrl();
        MuMuApiImpl.setApplication(app);
        ResourceUtil.init(app);
        SdkManager.saveSettings(false, "test-app", "test-key");
        SdkPrefs.setLastPrivacyDialogTime(1);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK is initialised on the game activity with callbacks that ignore every result.
        MuMuApiImpl.getInstance().init(game, "test-app", "test-key", false, new MuMuInitCallback() {
            @Override
            public void onFailed() {
            }

            @Override
            public void onPrivacyResult(boolean agreed) {
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    @After
    public void tearDown() {
        // The ball and the page stack are process-wide: their windows leave with this test's activity.
        if (FloatingBallManager.getInstance().getBall() != null) {
            FloatingBallManager.getInstance().getBall().destroy();
        }
        MuMuApiImpl.getStack().detachActivity(game);
        shadowOf(Looper.getMainLooper()).idle();
        MumuApi.baseUrl = null;
        HostBridge.baseUrl = null;
        server.stop();
    }

    /**
     * Writes a static field even if it is private; null clears a singleton.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void idleFor(long ms) {
        // Advances the paused main looper's clock by ms and runs every task due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main thread until the condition holds; the server's answers arrive on other threads. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of idle plus a 10 ms sleep, about five seconds; the last idle and
        // check turn a timeout into an assertion failure rather than a silent return.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** A user logged in with a saved token: the auto login reports to the game and shows the ball. */
    private AccountStandIn.User loginUser() throws Exception {
        // The game uid is g plus the SDK uid; the heartbeat test expects this value in its form.
        AccountStandIn.User user = account.addUser("13800000001", "pass1234", "玩家");
        LoginInfo login = new LoginInfo();
        login.setUid(user.id);
        login.setGameUid("g" + user.id);
        login.setToken(account.issueToken(user));
        login.setLogin(true);
        login.setPriorLogin(true);
        SdkManager.getInstance().saveLogin(login);
        return user;
    }

    private void login() throws Exception {
        // The login call starts LaunchActivity from the game, and building an activity from that
        // intent is what runs the login page.
        MuMuApiImpl.getInstance().login(game, logins::add);
        Robolectric.buildActivity(LaunchActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        await(() -> logins.size() == 1);
        assertEquals(0, logins.get(0).getCode());
    }

    private static BallView ball() {
        return FloatingBallManager.getInstance().getBall().getView();
    }

    private static WindowManager.LayoutParams params(View view) {
        return (WindowManager.LayoutParams) view.getLayoutParams();
    }

    /**
     * Down time and event time are both now; the event goes back to the pool after dispatch
     * because obtain() took it from there.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static View byId(View root, String name) {
        // Looks an id up by name through ResourceUtil, which setUp initialised.
        return root.findViewById(ResourceUtil.getResourceId("id", name));
    }

    private static FloatingHideView hideIcon(Activity activity) {
        // The hide icon lives in its own window added to the activity's window manager, so it is
        // found among the shadow's views, or null when it is not shown.
        for (View view : ((ShadowWindowManagerImpl) shadowOf((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view instanceof FloatingHideView) {
                return (FloatingHideView) view;
            }
        }
        return null;
    }

    /** Drags the ball onto the hide icon and lets it go there. */
    private void dropOnHideIcon() {
        BallView ball = ball();
        // A drag from (100, 100) to (200, 200); after 400 ms the hide icon must be showing.
        touch(ball, MotionEvent.ACTION_DOWN, 100, 100);
        touch(ball, MotionEvent.ACTION_MOVE, 200, 200);
        idleFor(400);
        FloatingHideView icon = hideIcon(game);
        assertNotNull(icon);
        WindowManager.LayoutParams p = params(ball);
        int height = game.getWindowManager().getDefaultDisplay().getHeight();
        // dx is the gap from the ball's centre (p.x plus half its width) to the icon's centre; dy
        // is the gap from p.y to the icon centre, measured with half the display height less the
        // icon's height as the icon's top.
        float dx = icon.getHideIconCenterX() - (ball.getViewWidth() / 2f + p.x);
        float dy = height * 0.5f - icon.getHeight() + icon.getHideIconCenterY() - p.y;
        // Moving the finger by the same dx and dy from (200, 200) puts the ball over the icon,
        // which must then show its hovered drawable.
        touch(ball, MotionEvent.ACTION_MOVE, 200 + dx, 200 + dy);
        View iconImage = byId(icon, "mumu_sdk_floating_hide_icon");
        assertEquals(R.drawable.mumu_sdk_icon_floating_hide_hovered, shadowOf(((android.widget.ImageView) iconImage).getDrawable()).getCreatedFromResId());
        touch(ball, MotionEvent.ACTION_UP, 200 + dx, 200 + dy);
        // Release over the icon, then 100 ms for the hide to take effect.
        idleFor(100);
    }

    // After login the ball shows over the game, docks to the nearer edge after a drag, tucks half
    // away when idle, and a tap opens the user centre: the server's page that the login named.
    @Test
    public void ballShowsAfterLoginDocksTucksAndATapOpensTheUserCentre() throws Exception {
        loginUser();
        login();
        BallView ball = ball();
        assertTrue(ball.isAttachedToWindow());
        // TYPE_APPLICATION_PANEL: the ball is a panel attached to the game's window.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, params(ball).type);
        // 400 ms lets the ball settle before any touch.
        idleFor(400);

        int width = game.getWindowManager().getCurrentWindowMetrics().getBounds().width();
        // Drag from x 10 to 80% of the width, so the release point is nearer the right edge.
        touch(ball, MotionEvent.ACTION_DOWN, 10, 100);
        touch(ball, MotionEvent.ACTION_MOVE, width * 0.8f, 100);
        touch(ball, MotionEvent.ACTION_UP, width * 0.8f, 100);
        // A plain release away from the hide area leaves no hide icon.
        assertNull(hideIcon(game));
        idleFor(400);
        // Docked right, x equals the full width and the container is not yet shifted.
        assertEquals(width, params(ball).x);
        View container = byId(ball, "mumu_sdk_ball_view_container");
        assertEquals(0f, container.getTranslationX(), 0f);
        // 3000 ms without a touch tucks the ball: a translation of half its width.
        idleFor(3000);
        assertEquals(ball.getViewWidth() / 2f, container.getTranslationX(), 0f);

        // The feature flag is static state, so it is set back to 0 in finally even when an
        // assertion fails.
        ConfigUtil.setClientFeature("disable_lifecycle_view", "1");
        try {
            // The first tap only brings the tucked ball back; the next one opens the menu.
            touch(ball, MotionEvent.ACTION_DOWN, 10, 100);
            touch(ball, MotionEvent.ACTION_UP, 10, 100);
            assertEquals(0f, container.getTranslationX(), 0f);
            Intent intent = shadowOf(game).getNextStartedActivity();
            assertEquals(H5LaunchActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("user_center", intent.getStringExtra("launch_action"));
        } finally {
            ConfigUtil.setClientFeature("disable_lifecycle_view", "0");
        }
        // openMenu puts the web user centre on the page stack, loading the entry URL the server
        // gave at login.
        ball.openMenu();
        WebView page = (WebView) ((ViewGroup) MuMuApiImpl.getStack().getTop().getRootView()).getChildAt(0);
        assertEquals(server.baseUrl() + "/v1/web/entry", shadowOf(page).getLastLoadedUrl());
    }

    // A long press locks the ball (it then neither moves nor opens the menu); another unlocks it.
    @Test
    public void longPressLocksAndUnlocksTheBall() {
        // No login here: the ball is shown directly.
        FloatingBallManager.getInstance().showBall(game);
        BallView ball = ball();
        idleFor(400);
        touch(ball, MotionEvent.ACTION_DOWN, 10, 100);
        // Holding for 1000 ms counts as a long press and shows the lock toast.
        idleFor(1000);
        assertEquals(app.getString(R.string.mumu_sdk_ball_view_tips_toast_lock), ShadowToast.getTextOfLatestToast());
        touch(ball, MotionEvent.ACTION_UP, 10, 100);
        idleFor(400);
        // While locked, a drag to 600 leaves x unchanged and starts no activity.
        int x = params(ball).x;
        touch(ball, MotionEvent.ACTION_DOWN, 10, 100);
        touch(ball, MotionEvent.ACTION_MOVE, 600, 100);
        touch(ball, MotionEvent.ACTION_UP, 600, 100);
        assertEquals(x, params(ball).x);
        assertNull(shadowOf(game).getNextStartedActivity());

        touch(ball, MotionEvent.ACTION_DOWN, 10, 100);
        idleFor(1000);
        assertEquals(app.getString(R.string.mumu_sdk_ball_view_tips_toast_unlock), ShadowToast.getTextOfLatestToast());
        touch(ball, MotionEvent.ACTION_UP, 10, 100);
        // Release after the unlocking long press opens nothing either.
        assertNull(shadowOf(game).getNextStartedActivity());
        idleFor(400);
        touch(ball, MotionEvent.ACTION_DOWN, 10, 100);
        touch(ball, MotionEvent.ACTION_MOVE, 600, 100);
        touch(ball, MotionEvent.ACTION_UP, 600, 100);
        // Unlocked, the same drag moves the ball again.
        assertTrue(params(ball).x != x);
    }

    // Shown for a second activity, the ball moves there and stays when the first one closes.
    @Test
    public void ballMovesToTheNextActivityAndOutlivesTheFirst() {
        org.robolectric.android.controller.ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        FloatingBallManager.getInstance().showBall(first.get());
        idleFor(400);
        BallView shownFirst = ball();
        // Showing the ball for the second activity detaches the first view and attaches one whose
        // context is the second activity.
        FloatingBallManager.getInstance().showBall(second);
        idleFor(400);
        assertFalse(shownFirst.isAttachedToWindow());
        assertTrue(ball().getContext() == second && ball().isAttachedToWindow());
        // Destroying the first activity leaves the ball on the second.
        first.pause().stop().destroy();
        idleFor(400);
        assertTrue(ball().getContext() == second && ball().isAttachedToWindow());
    }

    // Dropped on the hide icon, the ball hides and the lock dialog asks; with "don't ask again" the
    // next drop hides it at once, without a dialog.
    @Test
    public void droppingOnTheHideIconAsksOnceThenHidesAtOnce() {
        FloatingBallManager.getInstance().showBall(game);
        idleFor(400);
        dropOnHideIcon();
        assertFalse(ball().isAttachedToWindow());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LockDialog);
        ((CheckBox) dialog.findViewById(R.id.mumu_sdk_dialog_lock_checkbox)).setChecked(true);
        dialog.findViewById(R.id.mumu_sdk_dialog_lock_restore).performClick();
        idleFor(100);
        assertTrue(ball().isAttachedToWindow());
        assertTrue(SdkPrefs.isIgnoreFloatingHideGuide());

        idleFor(400);
        dropOnHideIcon();
        assertFalse(ball().isAttachedToWindow());
        // The latest dialog is still the first one, now closed, so the second drop showed none.
        assertTrue(ShadowDialog.getLatestDialog() == dialog && !dialog.isShowing());
    }

    // The popup config after login shows its bubble and red dot and opens the popup page, once the
    // web tokens are set as cookies.
    @Test
    public void popupPageOpensAfterWebTokensAreSetAsCookies() throws Exception {
        AccountStandIn.User user = loginUser();
        // The coupon gives the bubble its text; popupUrl makes the popup config name a page to
        // open.
        account.addCoupon(user, "c1", "满10减2券", 200, 1000);
        account.popupUrl = server.baseUrl() + "/v1/web/popup";
        login();
        // Peeks rather than takes, so the intent is still there to be taken below.
        await(() -> {
            Intent next = shadowOf(game).peekNextStartedActivity();
            return next != null && H5LaunchActivity.class.getName().equals(next.getComponent().getClassName());
        });
        Intent popup = shadowOf(game).getNextStartedActivity();
        assertEquals(account.popupUrl, popup.getStringExtra("url"));
        // The web token cookie must already be set for the server's base URL when the popup opens.
        assertTrue(CookieManager.getInstance().getCookie(server.baseUrl()).contains("web_token="));
        TextView tips = (TextView) byId(ball(), "mumu_sdk_ball_tips_view_right");
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals("获得满10减2券", tips.getText().toString());
        assertEquals(View.VISIBLE, byId(ball(), "mumu_sdk_ball_view_red_dot").getVisibility());
    }

    // SchemeRouter sends http links to a browser, mumu://sdk/webview to an SDK page, store links to
    // the store app (in the emulator only) and the feedback link to the help page.
    @Test
    public void schemeRouterRoutesEachKindOfLink() throws Exception {
        SchemeRouter.routeUrl(game, "http://127.0.0.1:1/news?id=3", null);
        Intent browser = shadowOf(game).getNextStartedActivity();
        // A plain http link becomes an ACTION_VIEW intent carrying the link's path.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("/news", browser.getData().getPath());

        // The target URL is encoded into the url parameter and comes back decoded in the page's
        // arguments.
        SchemeRouter.routeUrl(game, "mumu://sdk/webview?url=" + Uri.encode(server.baseUrl() + "/v1/web/a"), null);
        H5ViewProvider page = (H5ViewProvider) MuMuApiImpl.getStack().getTop();
        assertEquals(server.baseUrl() + "/v1/web/a", page.getArguments().getString("url"));

        SchemeRouter.routeUrl(game, "mumu://store/detail?id=9", null);
        // Without the emu channel a store link starts nothing.
        assertNull(shadowOf(game).getNextStartedActivity());
        // ChannelHolder.channel is static, so it is set to emu only inside try and cleared in
        // finally.
        setStatic(com.obbedex.services.external.hex.ChannelHolder.class, "channel", "emu");
        try {
            // Extra parameters end up in the store link's query, hence from=sdk on the intent
            // data.
            SchemeRouter.routeUrl(game, "mumu://store/detail?id=9", new java.util.HashMap<String, String>() {{
                put("from", "sdk");
            }});
            Intent store = shadowOf(game).getNextStartedActivity();
            assertEquals("com.obbedex.store", store.getPackage());
            assertEquals("sdk", store.getData().getQueryParameter("from"));
        } finally {
            setStatic(com.obbedex.services.external.hex.ChannelHolder.class, "channel", null);
        }

        SchemeRouter.routeUrl(game, "mumu://emulator/feedback", null);
        // The feedback link opens a page whose path ends in sdkhelp.
        assertEquals("sdkhelp", shadowOf(game).getNextStartedActivity().getData().getLastPathSegment());
    }

    // openHostBrowser posts the link to the emulator frontend; when the frontend can't take it,
    // the link goes out as a broadcast.
    @Test
    public void openHostBrowserPostsToTheFrontendAndFallsBackToTheBroadcast() throws Exception {
        // The frontend is registered on the same server; openedUrls records each link posted to
        // it.
        FrontendStandIn frontend = new FrontendStandIn(server);
        HostBridge.openHostBrowser("http://127.0.0.1:1/page");
        await(() -> frontend.openedUrls().size() == 1);
        assertEquals("http://127.0.0.1:1/page", frontend.openedUrls().get(0));

        // With available false the frontend refuses, so the link must go out as the broadcast with
        // a url extra while the frontend's list stays at one.
        frontend.available = false;
        HostBridge.openHostBrowser("http://127.0.0.1:1/other");
        await(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.obbedex.sdk.action.OPEN_HOST_BROWSER", broadcast.getAction());
        assertEquals("http://127.0.0.1:1/other", broadcast.getStringExtra("url"));
        assertEquals(1, frontend.openedUrls().size());
    }

    // While logged in a heartbeat goes out two minutes after login, then every ttl the server
    // gives; logout stops it.
    @Test
    public void heartbeatRunsWhileLoggedInAndStopsOnLogout() throws Exception {
        AccountStandIn.User user = loginUser();
        // A ttl of 30 means the alarm after the first beat should be about 30000 ms ahead.
        account.heartbeatTtl = 30;
        login();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        // The first alarm is expected 120000 ms after login, with 5000 ms of slack for the time
        // the login itself took.
        long inTwoMinutes = System.currentTimeMillis() + 120000;
        assertTrue(Math.abs(first.getTriggerAtMs() - inTwoMinutes) < 5000);

        // Firing the alarm sends one beat, and the next alarm is then set about ttl seconds later.
        alarms.fireAlarm(first);
        await(() -> countCalls("/v1/heartbeat") == 1);
        await(() -> alarms.peekNextScheduledAlarm() != null
                && Math.abs(alarms.peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis() - 30000) < 5000);
        LoopbackServer.Call beat = lastCall("/v1/heartbeat");
        // The beat's form carries the game uid from loginUser and a session id starting with
        // mumu-.
        assertEquals("g" + user.id, beat.form().get("game_user_id"));
        assertTrue(beat.form().get("session_id").startsWith("mumu-"));

        // Logout cancels the alarm, and a direct sendHeartBeat afterwards must not reach the
        // server, checked after 200 ms.
        MuMuApiImpl.getInstance().logout(game);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        HeartBeatManager.getInstance().sendHeartBeat();
        Thread.sleep(200);
        assertEquals(1, countCalls("/v1/heartbeat"));
    }

    // The heartbeat finds an expired login (4001): the SDK asks to log in again and sends no
    // further beat.
    @Test
    public void heartbeatFindsAnExpiredLogin() throws Exception {
        AccountStandIn.User user = loginUser();
        login();
        // Waiting for popup_config lets the login's own requests finish before the login expires.
        await(() -> countCalls("/v1/user/popup_config") == 1);
        account.expireLogin(user);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The beat's answer brings the re-login alert, and no new alarm is scheduled.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("登录已失效，请重新登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(alarms.peekNextScheduledAlarm());
    }

    /**
     * Counts logged requests to exactly this path.
     */
    private int countCalls(String path) {
        int n = 0;
        for (LoopbackServer.Call call : server.calls()) {
            if (call.path.equals(path)) {
                n++;
            }
        }
        return n;
    }

    /**
     * The last logged request to the path, or null if none.
     */
    private LoopbackServer.Call lastCall(String path) {
        LoopbackServer.Call last = null;
        for (LoopbackServer.Call call : server.calls()) {
            if (call.path.equals(path)) {
                last = call;
            }
        }
        return last;
    }

    private static String md5(String text) throws Exception {
        // BigInteger with signum 1 reads the digest as unsigned, and %032x pads leading zeros to
        // all 32 hex digits.
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** Records what UpgradeManager tells its listeners; pauses the download at its first progress. */
    private static class Listener implements UpgradeManager.UpgradeListener {
        /**
         * Read and cleared only in onProgress, so at most one pause is requested.
         */
        boolean pauseAtFirstProgress;
        /**
         * Volatile because await reads these on the test thread while the download reports them.
         */
        volatile int paused;
        volatile boolean complete;
        volatile int error;

        @Override
        public void onStart(UpgradeInfo upgradeInfo) {
        }

        @Override
        public void onError(int errorCode, String msg) {
            error = errorCode;
        }

        @Override
        public void onProgress(long progress, long total) {
            if (pauseAtFirstProgress) {
                // Clearing the flag before pause() keeps later progress calls from pausing again.
                pauseAtFirstProgress = false;
                UpgradeManager.manager.pause();
            }
        }

        @Override
        public void onDownloadComplete() {
            complete = true;
        }

        @Override
        public void onPaused() {
            paused++;
        }

        @Override
        public void onResumed() {
        }
    }

    // After login an available update is offered; its download resumes after a pause from where it
    // stopped, its MD5 is checked and the install screen opens. Without an update, a left-over package is deleted.
    @Test
    public void upgradeIsOfferedAfterLoginDownloadedAcrossAPauseAndInstalled() throws Exception {
        StringBuilder content = new StringBuilder();
        // 6000 lines of package-N: 10 lines of 10 characters, 90 of 11, 900 of 12 and 5000 of 13,
        // 76890 ASCII characters, so length() is the byte count and a pause can land partway.
        for (int i = 0; i < 6000; i++) {
            content.append("package-").append(i).append('\n');
        }
        String apk = content.toString();
        String url = new PackageStandIn(server).put("sdk.apk", apk);
        // The upgrade is offered for this app's package, version 2.0, with the package's true MD5
        // and size.
        account.setUpgrade(game.getPackageName(), "2.0", 200, url, md5(apk), apk.length());
        loginUser();
        login();
        // The offer appears as an alert after login; its positive button starts the download.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        Listener listener = new Listener();
        listener.pauseAtFirstProgress = true;
        UpgradeManager.manager.addListener(listener);
        try {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The test waits for two onPaused calls; the file then holds only part of the package.
            await(() -> listener.paused == 2);
            File file = new File(app.getFilesDir(), "mumusdk_upgrade/mumu_sdk_upgrade.apk");
            assertTrue(file.length() > 0 && file.length() < apk.length());
            long pausedAt = file.length();
            UpgradeManager.manager.resume();
            await(() -> listener.complete);
            assertEquals(apk.length(), file.length());
            // The resumed request asks only for the rest: a Range from the paused length to the
            // end.
            assertEquals("bytes=" + pausedAt + "-", lastCall("/packages/sdk.apk").header("Range"));
            await(() -> shadowOf(game).peekNextStartedActivity() != null);
            Intent install = shadowOf(game).getNextStartedActivity();
            // The install intent carries the APK MIME type and the downloaded file's path.
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(file.getAbsolutePath(), install.getData().getPath());

            // An upgrade for another package is no offer for this app: the check deletes the
            // left-over file and passes nothing to the callback.
            account.setUpgrade("other.package", "2.0", 200, url, md5(apk), apk.length());
            final List<UpgradeEnvelope> offers = new ArrayList<>();
            UpgradeManager.manager.checkUpgrade(game, offers::add);
            await(() -> !file.exists());
            assertTrue(offers.isEmpty());
        } finally {
            UpgradeManager.manager.removeListener(listener);
        }
    }

    // A downloaded package whose MD5 differs is deleted and reported as a check error.
    @Test
    public void downloadWithWrongMd5IsDeletedAndReported() throws Exception {
        // The served text is 15 characters, equal to the size set below, so only the MD5 differs.
        String url = new PackageStandIn(server).put("bad.apk", "not the package");
        UpgradeInfo info = new UpgradeInfo();
        info.setUrl(url);
        info.setMd5(md5("the package"));
        info.setSize(15);
        Listener listener = new Listener();
        UpgradeManager.manager.addListener(listener);
        try {
            // startDownload is called directly, with no login or offer.
            UpgradeManager.manager.startDownload(info, true);
            // After the error, the file must be gone and completion never reported.
            await(() -> listener.error == 4);
            assertFalse(new File(app.getFilesDir(), "mumusdk_upgrade/mumu_sdk_upgrade.apk").exists());
            assertFalse(listener.complete);
        } finally {
            UpgradeManager.manager.removeListener(listener);
        }
    }
}
