/*
 * Checks that tracking calls made through TrackHelper, AnalyticsClient and the shared-library
 * interceptors end as rows in the fcount engine's event table, with the expected names,
 * properties, app key and channel. setUp points the engine's upload address at a local
 * LoopbackServer that refuses sends, destroys any engine left by an earlier test, and notes the
 * highest event id so each test reads only rows it added. Because the engine writes
 * asynchronously, the events helper polls the table until the expected last event appears.
 * tearDown turns the shared-library switches and debug logging back off and stops the server.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.netease.gpdd.fcount.db.DBHelper;
import com.netease.gpdd.fcount.repo.EventRepo;
import com.netease.gpdd.fcount.util.ContextUtil;
import com.obbedex.services.bridge.MuMuSharedClient;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.MuMuInitCallback;
import com.obbedex.shared.services.sensor.SensorTrackApiImpl;
import com.obbedex.shared.services.track.Channel;
import com.obbedex.shared.services.track.TrackApiImpl;
import com.obbedex.shared.services.track.TrackApiInterface;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.LoopbackServer;

/** TrackHelper's events reach the fcount engine through AnalyticsClient and FCountTrackImpl. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    /**
     * App keys that rows are stored under: the release key when settings are saved with false, the
     * debug key when saved with true.
     */
    private static final String RELEASE_KEY = "AIYlSjUtdEAxutFwE294ZkY=";
    private static final String DEBUG_KEY = "AOsAUd1G5U+wlDMzsPPeCiU=";

    private Activity activity;
    /**
     * The event table outlives a single test, so only rows with a larger id belong to the current
     * test.
     */
    private long firstId;
    private LoopbackServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MuMuApiImpl.setApplication(app);
        SdkManager.saveSettings(false, "tracking-app", "tracking-key");
        SdkLog.setDebugEnabled(true);
        // A server with no analytics part refuses every send, so the events stay in the table for the tests to read.
        server = LoopbackServer.start();
        EventRepo.baseUrl = server.baseUrl();
        // The engine is process-wide: each test starts without one, as a new process does.
        FCountTrackImpl.getInstance().destroy();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The engine's database helper needs the application set before db() is first used.
        ContextUtil.INSTANCE.setApp(app);
        // IFNULL turns the MAX of an empty table from NULL into 0, so a fresh table gives firstId
        // 0.
        try (Cursor c = db().rawQuery("SELECT IFNULL(MAX(id), 0) FROM event", null)) {
            c.moveToFirst();
            firstId = c.getLong(0);
        }
    }

    @After
    public void tearDown() {
        MuMuSharedClient.setEnableSharedLibraryOuter(false);
        MuMuSharedClient.setEnableSharedLibraryInner(false);
        SdkLog.setDebugEnabled(false);
        server.stop();
    }

    private static android.database.sqlite.SQLiteDatabase db() {
        return DBHelper.Companion.getINSTANCE().getReadableDatabase();
    }

    /** This test's events under the app key, leaving out the engine's own, once `last` is there. */
    private List<JSONObject> events(String appKey, String last) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            out.clear();
            try (Cursor c = db().rawQuery("SELECT name, params FROM event WHERE app_key = ? AND id > ? ORDER BY id",
                    new String[]{appKey, String.valueOf(firstId)})) {
                while (c.moveToNext()) {
                    // Each row's params JSON gets the event name added so tests can look events up
                    // by name.
                    out.add(new JSONObject(c.getString(1)).put("name", c.getString(0)));
                }
            }
            if (!out.isEmpty() && last.equals(out.get(out.size() - 1).getString("name"))) {
                return out;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + last + " event, got " + out);
    }

    private static List<String> names(List<JSONObject> events) throws Exception {
        List<String> out = new ArrayList<>();
        for (JSONObject e : events) out.add(e.getString("name"));
        return out;
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) return true;
        }
        return false;
    }

    private static PayData coinOrder() {
        Intent intent = new Intent().putExtra("app_order_id", "order-1").putExtra("product_id", "coin60")
                .putExtra("product_name", "60 coins").putExtra("price", "12.345")
                .putExtra("pay_coin", 60).putExtra("free_coin", 6);
        return new PayData(intent);
    }

    @Test
    public void reportedEventsCarrySuperPropertiesUserIdAndYuan() throws Exception {
        TrackerBase.SessionConfig config = new TrackerBase.SessionConfig();
        // The event's own page_name must win over the super property's value, while game_id and
        // the provider's net still appear on it.
        config.superProperties = new JSONObject().put("game_id", "g1").put("page_name", "overridden");
        config.superPropertiesProvider = () -> new JSONObject(Collections.singletonMap("net", "wifi"));
        TrackHelper.startSession(activity, null, config);
        TrackHelper.setUserId("obf-1");

        TrackHelper.reportLoginPageExposure(1, "mobileLoginPage");
        TrackHelper.reportRoleEvent("role_login_success", "u1", "r1", "hero", 30L, "s1", "server one",
                "mage", "guild", 900L, 3L, 1200L);
        TrackHelper.reportMuCoinRecharge(activity, coinOrder());

        List<JSONObject> events = events(RELEASE_KEY, "MuCoinRecharge");
        JSONObject page = events.get(names(events).indexOf("PageExposure"));
        assertEquals("mobileLoginPage", page.getString("page_name"));
        assertEquals("g1", page.getString("game_id"));
        assertEquals("wifi", page.getString("net"));
        assertEquals("obf-1", page.getString("uid"));
        JSONObject role = events.get(names(events).indexOf("SdkGameRoleInfoReport"));
        assertEquals("roleLogin", role.getString("event_type"));
        // The last argument of reportRoleEvent becomes game_currency_count, and role events carry
        // no account_id.
        assertEquals(1200L, role.getLong("game_currency_count"));
        assertFalse(role.has("account_id"));
        JSONObject pay = events.get(events.size() - 1);
        // The price "12.345" is reported rounded to 12.35, and the coin total is pay_coin plus
        // free_coin, 60 + 6 = 66.
        assertEquals(12.35, pay.getDouble("sum_recharge_amount"), 0.0);
        assertEquals(66, pay.getInt("total_coin_count"));
        assertEquals("obf-1", pay.getString("uid"));
    }

    @Test
    public void aSessionCreatesTheEngineOnceWithTheDebugKey() throws Exception {
        SdkManager.saveSettings(true, "tracking-app", "tracking-key");
        TrackerBase.SessionConfig config = new TrackerBase.SessionConfig();
        config.channel = "yofun";
        TrackHelper.startSession(activity, new JSONObject().put("sdk_version", SdkInfo.VERSION), config);
        // A second session start must not create the engine again, so FLERKEN_launch_app appears
        // once, and the channel from the first config stays on later events.
        TrackHelper.startSession(activity, null, null);
        TrackHelper.reportHeartbeat(1);

        List<JSONObject> events = events(DEBUG_KEY, "SdkHeartbeat");
        assertEquals(1, Collections.frequency(names(events), "FLERKEN_launch_app"));
        assertEquals(SdkInfo.VERSION, events.get(names(events).indexOf("SdkInfo")).getString("sdk_version"));
        assertEquals("yofun", events.get(events.size() - 1).getString("__channel"));
        assertTrue(FCountTrackImpl.getInstance().isInitialized());
    }

    @Test
    public void initReportsTheSdkInfoAndTheChannelGoesOnLaterEvents() throws Exception {
        // The channel is held in a private static field, set by reflection and cleared in finally
        // together with HostBridge.baseUrl so later tests see neither.
        java.lang.reflect.Field channel = ChannelHolder.class.getDeclaredField("channel");
        channel.setAccessible(true);
        channel.set(null, "emu");
        HostBridge.baseUrl = server.baseUrl();
        SdkPrefs.setLastPrivacyDialogTime(1);
        try {
            MuMuApiImpl.getInstance().init(activity, "tracking-app", "tracking-key", false, new MuMuInitCallback() {
                @Override public void onFailed() { }
                @Override public void onPrivacyResult(boolean agreed) { }
                @Override public void onSuccess() { }
            });
            TrackHelper.reportHeartbeat(1);

            List<JSONObject> events = events(RELEASE_KEY, "SdkHeartbeat");
            JSONObject sdkInfo = events.get(names(events).indexOf("SdkInfo"));
            assertEquals(SdkInfo.VERSION, sdkInfo.getString("sdk_version"));
            assertEquals("tracking-app", sdkInfo.getString("app_id"));
            assertEquals("emu", sdkInfo.getString("channel"));
            assertEquals("emu", events.get(events.size() - 1).getString("__channel"));
        } finally {
            channel.set(null, null);
            HostBridge.baseUrl = null;
        }
    }

    @Test
    public void userPropertiesReachTheEngineAndNonNumberIncreasesAreDropped() throws Exception {
        TrackHelper.startSession(activity, null, null);
        AnalyticsClient client = AnalyticsClient.getInstance();
        client.setUserProperty(new JSONObject().put("vip", 2));
        client.setUserPropertyOnce(new JSONObject().put("first_server", "s1"));
        // The non-number "title" is dropped while "coins" is kept; the next call holds only a
        // non-number and adds no event, leaving one increase event in the expected list.
        client.increaseUserProperty(new JSONObject().put("coins", 5).put("title", "x"));
        client.increaseUserProperty(new JSONObject().put("title", "y"));
        client.appendUserProperty(new JSONObject().put("tags", new JSONArray().put("pvp")));

        List<JSONObject> events = events(RELEASE_KEY, "FLERKEN_append_user_profile");
        // Drops the engine's launch event so only the four profile events remain to compare in
        // order.
        events.removeIf(e -> e.optString("name").equals("FLERKEN_launch_app"));
        assertEquals(Arrays.asList("FLERKEN_set_user_profile", "FLERKEN_set_once_user_profile",
                "FLERKEN_increase_user_profile", "FLERKEN_append_user_profile"), names(events));
        assertEquals(2, events.get(0).getJSONObject("__properties").getInt("vip"));
        JSONObject increased = events.get(2).getJSONObject("__properties");
        assertEquals(5, increased.getInt("coins"));
        assertFalse(increased.has("title"));
        assertEquals("pvp", events.get(3).getJSONObject("__properties").getJSONArray("tags").getString(0));
    }

    @Test
    public void theSharedLibraryGetsTheTrackersOnlyWhenEnabled() throws Exception {
        // Clears both interceptors so the checks below see only what this test installs.
        TrackApiImpl.getInstance().setInterceptor(null);
        SensorTrackApiImpl.getInstance().setSensorTrackInterceptor(null);
        // With just the outer switch on, setting the managers' interceptors installs nothing in
        // the shared library.
        MuMuSharedClient.setEnableSharedLibraryOuter(true);
        TrackManager.getInstance().setInterceptor(AnalyticsClient.getInstance());
        SensorTrackManager.getInstance().setInterceptor(SensorTrackFacade.getInstance());
        assertNull(TrackApiImpl.getInstance().getInterceptor());
        assertNull(SensorTrackApiImpl.getInstance().getSensorTrackInterceptor());

        MuMuSharedClient.setEnableSharedLibraryInner(true);
        TrackManager.getInstance().setInterceptor(AnalyticsClient.getInstance());
        SensorTrackManager.getInstance().setInterceptor(SensorTrackFacade.getInstance());
        TrackApiInterface shared = TrackApiImpl.getInstance().getInterceptor();
        // Calls through the shared interface reach the engine like local ones, with the shared
        // user id on the event.
        shared.init(activity);
        shared.setReportingEnabled(true);
        shared.setUserId("shared-uid", Channel.V2_FCOUNT_ONLY);
        shared.track("shared_event", new JSONObject().put("k", 1), Channel.V2_FCOUNT_ONLY);
        // The sensor interceptor's timer call does nothing but log.
        SensorTrackApiImpl.getInstance().getSensorTrackInterceptor().trackTimerEnd("sensor_event", new JSONObject());

        List<JSONObject> events = events(RELEASE_KEY, "shared_event");
        JSONObject event = events.get(events.size() - 1);
        assertEquals(1, event.getInt("k"));
        assertEquals("shared-uid", event.getString("uid"));
        assertTrue(logged("trackTimerEnd: sensors retired, no-op"));
    }

    @Test
    public void theRetiredSensorsPathOnlyLogs() throws Exception {
        TrackHelper.startSession(activity, null, null);
        // CloseGoodsInfoPage still reaches the engine as an event and is also logged on the
        // retired sensors path, while payment_cancel is only logged.
        TrackHelper.reportCloseGoodsInfoPage(coinOrder());
        EventTracker.track("payment_cancel");
        TrackHelper.reportHeartbeat(2);

        List<JSONObject> events = events(RELEASE_KEY, "SdkHeartbeat");
        // Removes the engine's own FLERKEN_ events so only the reported ones are compared.
        events.removeIf(e -> e.optString("name").startsWith("FLERKEN_"));
        assertEquals(Arrays.asList("CloseGoodsInfoPage", "SdkHeartbeat"), names(events));
        assertTrue(logged("sensors retired, no-op: CloseGoodsInfoPage"));
        assertTrue(logged("sensors retired, no-op: payment_cancel"));
    }
}
