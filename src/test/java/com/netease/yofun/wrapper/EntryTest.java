/*
 * Drives the SDK's adapter entry points (init, login, pay, exit, logout, an extension call and
 * role info) as a game would, with a loopback server answering the hub and the tracking engine's
 * uploads. Each test checks the activity the adapter starts, usually by its launch_type extra,
 * then injects the main SDK's result by calling its handler's callbacks directly. It then awaits
 * the matching entry that the game's notifiers write into heard. setUp builds one splash activity
 * that every adapter call uses, and tearDown resets the shared-library switches, which are static
 * and would otherwise leak into later tests.
 */
package com.netease.yofun.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.netease.gpdd.fcount.db.DBHelper;
import com.netease.gpdd.fcount.util.ContextUtil;
import com.obbedex.services.bridge.MuMuSharedClient;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.hex.FCountTrackImpl;
import com.obbedex.services.external.hex.SdkManager;
import com.obbedex.services.external.hex.SdkPrefs;
import com.obbedex.services.view.FloatingBallManager;
import com.quicksdk.QuickSDK;
import com.quicksdk.QuickSdkSplashActivity;
import com.quicksdk.apiadapter.yofun.AdapterFactory;
import com.quicksdk.apiadapter.yofun.ChannelSplashAcitivity;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;

import hub.HubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.HubStandIn;
import stubserver.LoopbackServer;

/** The SDK's entry joined to the hub: the game's calls through the adapters reach the main SDK and come back. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {
    /**
     * A new factory per test instance; the adapters it returns are the game-facing calls under
     * test.
     */
    private final AdapterFactory factory = new AdapterFactory();
    /**
     * Holds one string per notifier callback, in fixed forms such as "login hub-1000 Ann gt-1" or
     * "paid cp-1", which await() matches exactly.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * The shared-library SDK instance; its calls() list names each call routed to it.
     */
    private final com.obbedex.shared.services.core.MuMuApiImpl shared =
            com.obbedex.shared.services.core.MuMuApiImpl.getInstance();
    private LoopbackServer server;
    private HubStandIn hub;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = LoopbackServer.start();
        hub = new HubStandIn(server);
        HubServer.baseUrl = server.baseUrl();
        // The tracking engine's uploads also go to this loopback server, so role reports have an
        // endpoint.
        com.netease.gpdd.fcount.repo.EventRepo.baseUrl = server.baseUrl();
        MuMuApiImpl.setApplication(RuntimeEnvironment.getApplication());
        // Every adapter call uses this splash activity, and awaitStarted reads the intents it
        // launches.
        activity = Robolectric.buildActivity(QuickSdkSplashActivity.class).setup().get();
        // Each notifier records only its outcome and the ids the tests match; messages and traces
        // are dropped.
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override public void onSuccess() { heard.add("init"); }
            @Override public void onFailed(String message, String trace) { heard.add("init failed"); }
        }).setLoginNotifier(new LoginNotifier() {
            // The uid reported to the game is the hub's user id: the login test passes "m-1" to
            // onLogin but expects "hub-1000", while the name and token pass through unchanged.
            @Override public void onSuccess(UserInfo user) { heard.add("login " + user.getUID() + " " + user.getUserName() + " " + user.getToken()); }
            @Override public void onFailed(String message, String trace) { heard.add("login failed"); }
            @Override public void onCancel() { heard.add("login cancel"); }
        }).setPayNotifier(new PayNotifier() {
            @Override public void onSuccess(String sdkOrderID, String cpOrderID, String extras) { heard.add("paid " + cpOrderID); }
            @Override public void onFailed(String cpOrderID, String message, String trace) { heard.add("pay failed " + cpOrderID); }
            @Override public void onCancel(String cpOrderID) { heard.add("pay cancel " + cpOrderID); }
        }).setExitNotifier(new ExitNotifier() {
            @Override public void onSuccess() { heard.add("exit"); }
            @Override public void onFailed(String message, String trace) { heard.add("exit failed"); }
        }).setLogoutNotifier(new LogoutNotifier() {
            @Override public void onSuccess() { heard.add("logout"); }
            @Override public void onFailed(String message, String trace) { heard.add("logout failed"); }
        });
    }

    @After
    public void tearDown() {
        // These switches are static and the shared-library test turns them on; resetting them
        // sends later tests through the normal path.
        com.obbedex.shared.services.core.MuMuApiImpl.setApproved(false);
        MuMuSharedClient.setEnableSharedLibraryOuter(false);
        MuMuSharedClient.setEnableSharedLibraryInner(false);
        server.stop();
    }

    @Test
    public void initSucceedsWithTheHubsAppId() throws Exception {
        initSdk();

        // The app id and key come from the hub's answer during init, not from the game.
        assertEquals("hub-app-1", SdkManager.getAppId());
        assertEquals("hub-key-1", SdkManager.getAppKey());
    }

    @Test
    public void privacyComesFirstAndRefusingItEndsTheGame() throws Exception {
        // Without a stored privacy dialog time, init opens the privacy page (launch_type 7) and
        // the init notifier stays silent.
        factory.adtSdk().init(activity);
        Intent page = awaitStarted(activity);

        assertEquals(7, page.getIntExtra("launch_type", 0));
        assertFalse(heard.contains("init"));
        // Refusing privacy is reported to the game as an exit, and init is never reported.
        MuMuApiImpl.getInstance().getHandler().onPrivacyResult(false, "");
        await(() -> heard.contains("exit"));
        assertFalse(heard.contains("init"));
    }

    @Test
    public void loginOpensTheScreenAndHandsTheHubUserToTheGame() throws Exception {
        initSdk();
        factory.adtUser().login(activity);
        // Login opens the login screen, which has launch_type 1.
        assertEquals(1, awaitStarted(activity).getIntExtra("launch_type", 0));

        MuMuApiImpl.getInstance().getHandler().onLogin(login(0, "m-1", "Ann", "gt-1"));
        await(() -> heard.contains("login hub-1000 Ann gt-1"));
        // After a successful login, a floating ball exists.
        assertNotNull(FloatingBallManager.getInstance().getBall());

        factory.adtUser().login(activity);
        awaitStarted(activity);
        // Result code 1 with no user data is reported to the game as a cancel.
        MuMuApiImpl.getInstance().getHandler().onLogin(login(1, null, null, null));
        await(() -> heard.contains("login cancel"));
    }

    @Test
    public void payOpensTheGoodsPageAndReportsTheResult() throws Exception {
        initSdk();
        String[] results = {"paid cp-1", "pay cancel cp-1", "pay failed cp-1"};
        // Codes 0, 1 and 2 map in turn to paid, cancelled and failed, each for order cp-1; every
        // round opens a new goods page.
        int[] codes = {0, 1, 2};
        for (int i = 0; i < codes.length; i++) {
            factory.adtPay().pay(activity, "q1", "http://callback", order(), null);
            Intent page = awaitStarted(activity);
            assertEquals(2, page.getIntExtra("launch_type", 0));
            // The double amount 19.99 arrives as the string "19.99", and the goods id arrives as
            // product_id.
            assertEquals("19.99", page.getStringExtra("price"));
            assertEquals("g-1", page.getStringExtra("product_id"));

            MuMuApiImpl.getInstance().getHandler().onPay(codes[i]);
            // The lambda needs an effectively final variable, so the expected string is copied out
            // of the array.
            final String result = results[i];
            await(() -> heard.contains(result));
        }
    }

    @Test
    public void exitConfirmedIsReportedToTheGame() throws Exception {
        initSdk();
        factory.adtSdk().exit(activity);
        // Exit opens the confirmation page, which has launch_type 4.
        assertEquals(4, awaitStarted(activity).getIntExtra("launch_type", 0));

        MuMuApiImpl.getInstance().getHandler().onQuit(true);

        await(() -> heard.contains("exit"));
        assertTrue(MuMuApiImpl.getInstance().isExited());
    }

    @Test
    public void logoutAndForcedLogoutReachTheGame() throws Exception {
        initSdk();
        factory.adtUser().logout(activity);
        await(() -> heard.contains("logout"));

        heard.clear();
        // A forced logout with code 205 reaches the game as a plain logout; heard was cleared so
        // this await needs a new entry.
        MuMuApiImpl.getInstance().getHandler().onLogout(205);
        await(() -> heard.contains("logout"));
    }

    @Test
    public void channelSplashEndsAndResumesTheQuickSdkSplash() throws Exception {
        factory.adtExtend().callFunction(activity, 120);
        // The extension call with 120 starts the channel splash; its intent is used to build that
        // activity so it actually runs.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<ChannelSplashAcitivity> splash =
                Robolectric.buildActivity(ChannelSplashAcitivity.class, intent).setup();
        try {
            await(() -> splash.get().isFinishing() && activity.isFinishing());
        } finally {
            // Its listener would otherwise hear the next test's onQuit(true) and end the JVM.
            splash.pause().stop().destroy();
        }
    }

    @Test
    public void sharedLibrarySwitchRoutesCallsToTheSharedSdk() throws Exception {
        // The hub's feature answer enables the shared library, but that alone leaves login on the
        // normal path until setApproved(true) and a new init route calls to the shared SDK.
        hub.clientFeature.put("enable_shared_library", "1");
        initSdk();
        factory.adtUser().login(activity);
        awaitStarted(activity);
        assertFalse(shared.calls().contains("login"));

        com.obbedex.shared.services.core.MuMuApiImpl.setApproved(true);
        factory.adtSdk().init(activity);
        await(() -> shared.calls().contains("init"));
        factory.adtUser().login(activity);
        await(() -> shared.calls().contains("login"));
    }

    @Test
    public void roleReportsReachTheTrackingEngineWithTheirType() throws Exception {
        // The tracking instance is destroyed before init, and the engine's utilities are given the
        // app so they can use the database.
        FCountTrackImpl.getInstance().destroy();
        ContextUtil.INSTANCE.setApp(RuntimeEnvironment.getApplication());
        // Only reports stored after this id count, which skips rows left by earlier tests.
        long first = lastEventId();
        initSdk();

        // The last argument true gives a roleCreate report and false gives a roleLogin report.
        factory.adtUser().setGameRoleInfo(activity, role(), true);
        factory.adtUser().login(activity);
        factory.adtUser().setGameRoleInfo(activity, role(), false);

        // The engine stores its queue in its own order, so the reports are matched by type.
        List<JSONObject> reports = roleReports(first, 2);
        // The two reports are told apart by event_type, since their stored order is not fixed.
        JSONObject login = "roleLogin".equals(reports.get(0).getString("event_type")) ? reports.get(0) : reports.get(1);
        JSONObject create = login == reports.get(0) ? reports.get(1) : reports.get(0);
        assertEquals("roleCreate", create.getString("event_type"));
        assertEquals("roleLogin", login.getString("event_type"));
        assertEquals("r1", login.getString("role_id"));
        assertEquals("server one", login.getString("server_name"));
        // The balance string "1200" is reported as the number 1200 in game_currency_count.
        assertEquals(1200, login.getInt("game_currency_count"));
    }

    private void initSdk() throws Exception {
        // Skips the privacy page so init goes straight on to report success.
        SdkPrefs.setLastPrivacyDialogTime(1);
        factory.adtSdk().init(activity);
        await(() -> heard.contains("init"));
    }

    private static GameRoleInfo role() {
        GameRoleInfo role = new GameRoleInfo();
        role.setGameRoleID("r1");
        role.setGameRoleName("hero");
        role.setServerID("s1");
        role.setServerName("server one");
        role.setGameBalance("1200");
        return role;
    }

    private static SQLiteDatabase db() {
        return DBHelper.Companion.getINSTANCE().getReadableDatabase();
    }

    private static long lastEventId() {
        // IFNULL turns the NULL from an empty table into 0, so the caller's baseline then counts
        // every row.
        try (Cursor c = db().rawQuery("SELECT IFNULL(MAX(id), 0) FROM event", null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /** The role reports the engine stored after event id first, once there are count of them. */
    private static List<JSONObject> roleReports(long first, int count) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        // At most 100 passes of 50 ms, about 5 s; each pass drains the main looper and re-reads
        // from scratch. The loop stops once at least count reports exist, and the final
        // assertEquals fails on too few or too many.
        for (int i = 0; i < 100 && out.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            out.clear();
            try (Cursor c = db().rawQuery("SELECT params FROM event WHERE name = ? AND id > ? ORDER BY id",
                    new String[]{"SdkGameRoleInfoReport", String.valueOf(first)})) {
                while (c.moveToNext()) {
                    out.add(new JSONObject(c.getString(0)));
                }
            }
        }
        assertEquals(count, out.size());
        return out;
    }

    private static MuMuLoginInfo login(int code, String uid, String nickName, String token) {
        MuMuLoginInfo info = new MuMuLoginInfo();
        info.setCode(code);
        info.setUid(uid);
        info.setNickName(nickName);
        info.setGameUserToken(token);
        return info;
    }

    private static OrderInfo order() {
        OrderInfo order = new OrderInfo();
        order.setCpOrderID("cp-1");
        order.setGoodsID("g-1");
        order.setGoodsName("宝石");
        order.setAmount(19.99);
        return order;
    }

    private static Intent awaitStarted(Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first one found is kept,
        // and a later call sees only later launches.
        await(() -> started[0] != null || (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 passes of 10 ms, about 5 s, idling the main looper each time so posted
        // callbacks run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
