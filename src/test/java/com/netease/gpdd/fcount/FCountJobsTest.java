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

import org.json.JSONArray;
import org.json.JSONObject;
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

/** The fcount engine's jobs, driven as FCountTrackImpl drives it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FCountJobsTest {

    /** An app screen that names itself for page views. */
    public static class ShopActivity extends Activity implements FCountActivityName {
        @Override
        public String getFCountActivityName() {
            return "shop";
        }
    }

    private final String appKey = UUID.randomUUID().toString();

    @Before
    public void setUp() {
        // EventRepo is process-wide: each test starts with reporting off.
        EventRepo.INSTANCE.setReportToServerEnabled(false);
    }

    private FCount newFCount(long strictModeFlags) {
        return FCount.Companion.newInstance(RuntimeEnvironment.getApplication(), appKey, "1.0", "Android",
                strictModeFlags, true);
    }

    /** Rows of the event table for this test's app key, once at least n are there (10 s at most). */
    private List<String[]> rows(int n) throws InterruptedException {
        List<String[]> out = new ArrayList<>();
        for (int i = 0; i == 0 || (i < 100 && out.size() < n); i++) {
            if (i > 0) Thread.sleep(100);
            out.clear();
            try (Cursor c = DBHelper.Companion.getINSTANCE().getReadableDatabase().rawQuery(
                    "SELECT name, params FROM event WHERE app_key = ? ORDER BY id", new String[]{appKey})) {
                while (c.moveToNext()) out.add(new String[]{c.getString(0), c.getString(1)});
            }
        }
        return out;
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
        Thread.sleep(800);
        assertTrue(rows(0).isEmpty());

        fcount.setStarted(true);
        List<String[]> rows = rows(2);
        assertEquals(Arrays.asList("FLERKEN_launch_app", "level_up"), names(rows));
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

        List<String[]> rows = rows(5);
        assertEquals(Arrays.asList("FLERKEN_launch_app", "FLERKEN_set_user_profile",
                "FLERKEN_set_once_user_profile", "FLERKEN_append_user_profile",
                "FLERKEN_increase_user_profile"), names(rows));
        assertEquals(2, new JSONObject(rows.get(1)[1]).getJSONObject("__properties").getInt("vip"));
        JSONArray tags = new JSONObject(rows.get(3)[1]).getJSONObject("__properties").getJSONArray("tags");
        assertEquals("pvp", tags.getString(0));
        assertEquals(5, new JSONObject(rows.get(4)[1]).getJSONObject("__properties").getInt("coins"));
    }

    @Test
    public void activitiesStartAndEndSessionsAndLogPageViews() throws Exception {
        FCount fcount = newFCount(0L);
        fcount.setStarted(true);
        ActivityController<ShopActivity> shop = Robolectric.buildActivity(ShopActivity.class).setup();
        fcount.logEvent("in_session", null);
        List<String[]> rows = rows(3);
        assertEquals(Arrays.asList("FLERKEN_launch_app", "FLERKEN_page_view", "in_session"),
                names(rows));
        JSONObject pv = new JSONObject(rows.get(1)[1]);
        assertEquals("shop", pv.getString("__page_name"));
        String sid = pv.getString("session_id");
        assertFalse(sid.isEmpty());
        assertEquals(sid, new JSONObject(rows.get(2)[1]).getString("session_id"));

        shop.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        fcount.logEvent("after_session", null);
        rows = rows(4);
        assertEquals("after_session", rows.get(3)[0]);
        assertEquals("", new JSONObject(rows.get(3)[1]).getString("session_id"));
    }

    @Test
    public void configTableKeepsInstallIdAndFirstInitTime() {
        ContextUtil.INSTANCE.setApp(RuntimeEnvironment.getApplication());
        // A stored init time is what a later run finds: it is kept, not replaced by now.
        ConfigTable.INSTANCE.setInitTime(1234L);
        assertEquals(1234L, (long) AnalyticsUtil.INSTANCE.getSdkInitTime());
        // No stored install id: one is made and stored for later runs.
        String id = DeviceId.INSTANCE.getInstallId();
        assertNotNull(id);
        assertEquals(id, ConfigTable.INSTANCE.getInstallId());
        assertEquals(1234L, (long) ConfigTable.INSTANCE.getInitTime());
    }
}
