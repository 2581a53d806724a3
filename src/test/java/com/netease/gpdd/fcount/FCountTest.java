/*
 * Runs the tracking engine inside Robolectric against a loopback HTTP server that plays the
 * analytics server, then reads the results from the engine's SQLite event table or from the events
 * that server kept. Every test has its own random app key, and the helpers filter by it, so one
 * test does not see another's data even though the database and EventRepo are shared by the whole
 * process. setUp points EventRepo at the loopback server and makes the analytics side refuse
 * uploads, so logged events stay in the table for rows() to read. Only the delivery tests switch
 * accepting on. Asynchronous work is waited for by polling: rows() sleeps between queries, and
 * await() also drains the main looper.
 */
package com.netease.gpdd.fcount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.os.Looper;

import com.netease.gpdd.fcount.db.ConfigTable;
import com.netease.gpdd.fcount.db.DBHelper;
import com.netease.gpdd.fcount.repo.EventRepo;
import com.netease.gpdd.fcount.util.AnalyticsUtil;
import com.netease.gpdd.fcount.util.ContextUtil;
import com.netease.gpdd.fcount.util.DeviceId;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.hex.SdkPrefs;
import com.quicksdk.QuickSDK;
import com.quicksdk.QuickSdkSplashActivity;
import com.quicksdk.apiadapter.yofun.AdapterFactory;
import com.quicksdk.apiadapter.yofun.ChannelApplication;
import com.quicksdk.notifier.InitNotifier;

import hub.HubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubserver.AnalyticsStandIn;
import stubserver.HubStandIn;
import stubserver.LoopbackServer;

/** The fcount engine, driven as FCountTrackImpl drives it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FCountTest {

    /** An app screen that names itself for page views. */
    public static class ShopActivity extends Activity implements FCountActivityName {
        /**
         * The engine records this value as the page-view event's __page_name, which the session
         * test expects to be "shop".
         */
        @Override
        public String getFCountActivityName() {
            return "shop";
        }
    }

    /**
     * JUnit builds a new test instance per test method, so each test gets a fresh key and rows()
     * and sent() skip events left by earlier tests.
     */
    private final String appKey = UUID.randomUUID().toString();
    private LoopbackServer server;
    /**
     * Answers the analytics endpoints on the loopback server; its accepting flag decides whether
     * uploads are taken or refused.
     */
    private AnalyticsStandIn analytics;

    @Before
    public void setUp() throws Exception {
        // EventRepo is process-wide: each test starts with reporting off.
        EventRepo.INSTANCE.setReportToServerEnabled(false);
        // The tests read the stored events: the analytics server refuses them, so they stay, unless a test lets it accept.
        server = LoopbackServer.start();
        analytics = new AnalyticsStandIn(server);
        analytics.accepting = false;
        // baseUrl is static, so every engine in the process uploads to this test's server until
        // the next setUp replaces it.
        EventRepo.baseUrl = server.baseUrl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The strict-mode flags go straight to the engine: the checker test passes 7 and expects
     * refusals, and the other tests pass 0.
     */
    private FCount newFCount(long strictModeFlags) {
        return FCount.Companion.newInstance(RuntimeEnvironment.getApplication(), appKey, "1.0", "Android",
                strictModeFlags, true);
    }

    /** Rows of the event table for this test's app key, once at least n are there (10 s at most). */
    private List<String[]> rows(int n) throws InterruptedException {
        List<String[]> out = new ArrayList<>();
        // The i == 0 term makes the first query always run; after that it retries up to 100 times,
        // 100 ms apart, while fewer than n rows exist. rows(0) therefore queries only once, and
        // rows(2) with one stored row keeps polling for about 10 s and then returns the short
        // list, so the caller's assertion shows what is missing.
        for (int i = 0; i == 0 || (i < 100 && out.size() < n); i++) {
            if (i > 0) Thread.sleep(100);
            // Each pass reports one fresh snapshot; without clearing, rows from earlier passes
            // would pile up as duplicates.
            out.clear();
            // ORDER BY id returns rows in insertion order, and the name-list assertions depend on
            // that order.
            try (Cursor c = DBHelper.Companion.getINSTANCE().getReadableDatabase().rawQuery(
                    "SELECT name, params FROM event WHERE app_key = ? ORDER BY id", new String[]{appKey})) {
                while (c.moveToNext()) out.add(new String[]{c.getString(0), c.getString(1)});
            }
        }
        return out;
    }

    /** Whether the event table holds a row with the value in the column. */
    private static boolean stored(String column, String value) {
        // Only values can be bound as parameters, so the column name is joined into the SQL text;
        // callers pass fixed column names.
        try (Cursor c = DBHelper.Companion.getINSTANCE().getReadableDatabase().rawQuery(
                "SELECT 1 FROM event WHERE " + column + " = ?", new String[]{value})) {
            return c.moveToNext();
        }
    }

    /** The events the analytics server kept for this test's app key, by name. */
    private List<String> sent() {
        List<String> out = new ArrayList<>();
        for (JSONObject e : analytics.events()) {
            // optString gives an empty string for a missing key, so events without app_key never
            // match the test's key.
            if (appKey.equals(e.optString("app_key"))) out.add(e.optString("name"));
        }
        return out;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 500 passes of 20 ms, about 10 s. Each pass idles the main looper so work posted
        // to it runs under Robolectric's paused looper.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so a condition met on the last pass
        // still succeeds; otherwise the test fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    private static List<String> names(List<String[]> rows) {
        List<String> out = new ArrayList<>();
        for (String[] r : rows) out.add(r[0]);
        return out;
    }

    @Test
    public void eventsWaitForStartThenFollowTheLaunchEvent() throws Exception {
        FCount fcount = newFCount(0L);
        fcount.setUid("u1");
        fcount.setChannel("yofun");
        fcount.setOaid("oaid-1");
        fcount.logEvent("level_up", new JSONObject().put("level", 3));
        // This gives the engine time to write if it were going to; rows(0) then queries once, so
        // an empty result shows the event is held back until start.
        Thread.sleep(800);
        assertTrue(rows(0).isEmpty());

        fcount.setStarted(true);
        List<String[]> rows = rows(2);
        // The launch event written at start comes first, ahead of level_up, even though level_up
        // was logged earlier.
        assertEquals(Arrays.asList("FLERKEN_launch_app", "level_up"), names(rows));
        // level_up's params hold its own level plus the uid, channel and oaid set above, and the
        // system type passed to newInstance.
        JSONObject params = new JSONObject(rows.get(1)[1]);
        assertEquals(3, params.getInt("level"));
        assertEquals("u1", params.getString("uid"));
        assertEquals("yofun", params.getString("__channel"));
        assertEquals("oaid-1", params.getString("__oaid"));
        assertEquals("Android", params.getString("__system_type"));
    }

    @Test
    public void namesAndParamsRefusedByTheCheckerAreDropped() throws Exception {
        FCount fcount = newFCount(7L);
        fcount.setStarted(true);
        // Refusals are thrown from the call itself: a name starting with a digit, the Session_ID
        // key and a profile key starting with an underscore each raise IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> fcount.logEvent("1st_event", null));
        assertThrows(IllegalArgumentException.class,
                () -> fcount.logEvent("buy", new JSONObject().put("Session_ID", "x")));
        assertThrows(IllegalArgumentException.class,
                () -> fcount.getUserProfile().set(Collections.singletonMap("_vip", 1)));
        fcount.logEvent("buy", new JSONObject().put("item", "sword"));
        // Events are recorded in order, so a refused one would show before "buy".
        assertEquals(Arrays.asList("FLERKEN_launch_app", "buy"), names(rows(2)));
    }

    @Test
    public void userProfileOperationsRecordTheirEvents() throws Exception {
        FCount fcount = newFCount(0L);
        fcount.setStarted(true);
        UserProfile profile = fcount.getUserProfile();
        profile.set(Collections.singletonMap("vip", 2));
        profile.setOnce(Collections.singletonMap("first_server", "s1"));
        profile.append(Collections.singletonMap("tags", Collections.singletonList("pvp")));
        profile.increase(Collections.singletonMap("coins", 5));

        // Five rows are expected: the launch event plus one event per profile operation, in call
        // order.
        List<String[]> rows = rows(5);
        assertEquals(Arrays.asList("FLERKEN_launch_app", "FLERKEN_set_user_profile",
                "FLERKEN_set_once_user_profile", "FLERKEN_append_user_profile",
                "FLERKEN_increase_user_profile"), names(rows));
        // Each profile event carries the given map under __properties, and values keep their
        // types: vip stays the int 2 and tags stays an array.
        assertEquals(2, new JSONObject(rows.get(1)[1]).getJSONObject("__properties").getInt("vip"));
        JSONArray tags = new JSONObject(rows.get(3)[1]).getJSONObject("__properties").getJSONArray("tags");
        assertEquals("pvp", tags.getString(0));
        assertEquals(5, new JSONObject(rows.get(4)[1]).getJSONObject("__properties").getInt("coins"));
    }

    @Test
    public void activitiesStartAndEndSessionsAndLogPageViews() throws Exception {
        FCount fcount = newFCount(0L);
        fcount.setStarted(true);
        // setup() moves the activity through create, start and resume; the page-view row it
        // produces is what the assertions below read.
        ActivityController<ShopActivity> shop = Robolectric.buildActivity(ShopActivity.class).setup();
        fcount.logEvent("in_session", null);
        List<String[]> rows = rows(3);
        assertEquals(Arrays.asList("FLERKEN_launch_app", "FLERKEN_page_view", "in_session"),
                names(rows));
        JSONObject pv = new JSONObject(rows.get(1)[1]);
        assertEquals("shop", pv.getString("__page_name"));
        // The page view and the event logged while the screen is in the foreground share one
        // non-empty session_id.
        String sid = pv.getString("session_id");
        assertFalse(sid.isEmpty());
        assertEquals(sid, new JSONObject(rows.get(2)[1]).getString("session_id"));

        shop.pause().stop();
        // After pause and stop, the main looper's clock is moved 30 s forward to run delayed
        // tasks; the next event then carries an empty session_id, showing the session has ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        fcount.logEvent("after_session", null);
        rows = rows(4);
        assertEquals("after_session", rows.get(3)[0]);
        assertEquals("", new JSONObject(rows.get(3)[1]).getString("session_id"));
    }

    @Test
    public void configTableKeepsInstallIdAndFirstInitTime() {
        ContextUtil.INSTANCE.setApp(RuntimeEnvironment.getApplication());
        // The first init time is stored, so later runs report it rather than their own start.
        long initTime = AnalyticsUtil.INSTANCE.getSdkInitTime();
        // No stored install id: one is made and stored for later runs.
        String id = DeviceId.INSTANCE.getInstallId();
        // With no stored install id, getInstallId returns one and also stores it, so the config
        // table holds the same value.
        assertNotNull(id);
        assertEquals(id, ConfigTable.INSTANCE.getInstallId());
        // The cast unboxes the stored value so the assertEquals(long, long) overload compares the
        // numbers.
        assertEquals(initTime, (long) ConfigTable.INSTANCE.getInitTime());
    }

    @Test
    @Config(application = ChannelApplication.class)
    public void eventsFromTheHostStartReachTheAnalyticsServerAndLeaveTheTable() throws Exception {
        // SdkInfo events are not filtered by this test's key, so their ts is compared with this
        // start time to skip those sent by earlier tests.
        long start = System.currentTimeMillis();
        // Uploads are accepted here, so sent events are expected to leave the table.
        analytics.accepting = true;
        HubServer.baseUrl = server.baseUrl();
        // The hub requests made during init are answered by this handler on the same loopback
        // server.
        new HubStandIn(server);
        List<String> heard = new ArrayList<>();
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override public void onSuccess() { heard.add("init"); }
            @Override public void onFailed(String message, String trace) { heard.add("init failed"); }
        });
        MuMuApiImpl.setApplication(RuntimeEnvironment.getApplication());
        // Marking the privacy dialog as already shown lets init continue past the privacy page.
        SdkPrefs.setLastPrivacyDialogTime(1);
        new AdapterFactory().adtSdk().init(Robolectric.buildActivity(QuickSdkSplashActivity.class).setup().get());
        await(() -> heard.contains("init"));

        JSONObject[] sdkInfo = new JSONObject[1];
        // Scans every kept event and keeps the last SdkInfo event sent since this test began.
        await(() -> {
            for (JSONObject e : analytics.events()) {
                if ("SdkInfo".equals(e.optString("name")) && e.optLong("ts") >= start) sdkInfo[0] = e;
            }
            return sdkInfo[0] != null;
        });
        assertEquals(DeviceId.INSTANCE.getInstallId(), sdkInfo[0].getString("install_id"));
        assertEquals((long) AnalyticsUtil.INSTANCE.getSdkInitTime(), sdkInfo[0].getLong("init_time"));
        // Once the accepted upload is handled, no row with that event_id is left in the table.
        await(() -> !stored("event_id", sdkInfo[0].optString("event_id")));
    }

    @Test
    public void aRefusedSendKeepsTheEventsForTheNextTry() throws Exception {
        FCount fcount = newFCount(0L);
        // Earlier tests' refused events are cleared, so the first batch holds this test's.
        DBHelper.Companion.getINSTANCE().getWritableDatabase().delete("event", null, null);
        fcount.setStarted(true);
        fcount.logEvent("kept", null);
        // A request body containing "kept" in quotes shows that a send was tried and refused, and
        // the rows below show the events are still stored.
        await(() -> server.calls().stream().anyMatch(call -> call.body.contains("\"kept\"")));
        assertEquals(Arrays.asList("FLERKEN_launch_app", "kept"), names(rows(2)));

        analytics.accepting = true;
        fcount.logEvent("next", null);
        // The next send carries the queued events along with "next", so the server receives all
        // three in logging order.
        await(() -> sent().contains("next"));
        assertEquals(Arrays.asList("FLERKEN_launch_app", "kept", "next"), sent());
        // After the server accepts them, no row for this app key is left in the table.
        await(() -> !stored("app_key", appKey));
    }
}
