/*
 * Checks that SdkManager keeps its login list, credentials and device id in storage, and checks
 * SdkPrefs' saved settings, under Robolectric with MuMuApiImpl given the test application.
 * restartSdkManager clears SdkManager's static instance through reflection, so the next
 * getInstance rebuilds the manager from what was saved; the tests use this to prove persistence.
 * One test walks the login list through switching, removal and logout. Another reads the database
 * file directly to check that the token, the session key and the device id never appear as plain
 * bytes in any BLOB column. The last test checks the web URL defaults and overrides, the online
 * time and the login-share flag.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.bean.LoginInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class FoundationStorageTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The application must be set before SdkManager or SdkPrefs touch storage.
        MuMuApiImpl.setApplication(app);
        restartSdkManager();
    }

    /** A new process: the next getInstance builds a new SdkManager from what is stored. */
    private static void restartSdkManager() throws Exception {
        Field field = SdkManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        // Setting the static field to null drops the cached singleton without any call into
        // SdkManager.
        field.set(null, null);
    }

    private static LoginInfo login(int uid, String token) {
        LoginInfo info = new LoginInfo();
        info.setUid(uid);
        info.setToken(token);
        info.setLogin(true);
        return info;
    }

    @Test
    public void sdkManagerSavesSwitchesRemovesAndLogsOutLogins() {
        // With no app id saved, getInstance throws a RuntimeException with this message instead of
        // building a manager.
        try {
            SdkManager.getInstance();
            fail("no app id saved");
        } catch (RuntimeException e) {
            assertEquals("AppId can't be empty!", e.getMessage());
        }
        // Saving the settings first is what lets getInstance succeed.
        SdkManager.saveSettings(false, "app-1", "key-1");
        SdkManager manager = SdkManager.getInstance();
        assertEquals("app-1", SdkManager.getAppId());

        // Switching to a second login makes it the active one and keeps both in the list: uid 2,
        // token tok-2, size 2.
        manager.switchPriorLogin(login(1, "tok-1"));
        manager.switchPriorLogin(login(2, "tok-2"));
        assertEquals(2, manager.getUid());
        assertEquals("tok-2", manager.getToken());
        assertEquals(2, manager.getLoginInfos().size());

        // Removing the active login falls back to the one that remains: uid 1, token tok-1.
        manager.removeLogin(manager.getActiveLogin());
        assertEquals(1, manager.getUid());
        assertEquals("tok-1", manager.getToken());

        // logoutAll leaves no active login and uid 0, but keeps the entries with their tokens
        // cleared.
        manager.logoutAll();
        assertNull(manager.getActiveLogin());
        assertEquals(0, manager.getUid());
        assertNull(manager.getLoginInfos().get(0).getToken());
    }

    @Test
    public void sdkManagerKeepsCredentialsAndDeviceIdEncryptedAcrossInstances() throws Exception {
        SdkManager.saveSettings(false, "app-1", "key-1");
        String deviceId = SdkManager.getInstance().getDeviceId();
        assertNotNull(deviceId);
        SdkManager.getInstance().switchPriorLogin(login(7, "secret-token"));
        SdkManager.getInstance().setCredentials("session-key", "pair-token");

        // After the restart, every value must come back from storage, not from the old instance in
        // memory.
        restartSdkManager();
        SdkManager manager = SdkManager.getInstance();
        assertEquals(deviceId, manager.getDeviceId());
        assertEquals("session-key", manager.getSessionKey());
        assertEquals("pair-token", manager.getCredentials().second);
        assertEquals("secret-token", manager.getToken());

        // The file is opened read-only and directly, bypassing SdkManager, so the bytes are seen
        // exactly as stored.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("mumu_sdk.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        for (String table : new String[]{"game_user", "share_token", "id_cache"}) {
            Cursor cursor = db.query(table, null, null, null, null, null, null);
            assertTrue(cursor.moveToFirst());
            do {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Only BLOB columns are checked, and each table must have at least one row,
                    // because moveToFirst is asserted.
                    if (cursor.getType(i) == Cursor.FIELD_TYPE_BLOB) {
                        // ISO-8859-1 maps each byte to one char, so a value stored as plain bytes
                        // would show up as a substring.
                        String raw = new String(cursor.getBlob(i), StandardCharsets.ISO_8859_1);
                        assertFalse(raw.contains("secret-token") || raw.contains("session-key") || raw.contains(deviceId));
                    }
                }
            } while (cursor.moveToNext());
            cursor.close();
        }
        db.close();

        // Clearing must also persist: after another restart, getCredentials returns null.
        manager.clearCredentials();
        restartSdkManager();
        assertNull(SdkManager.getInstance().getCredentials());
    }

    @Test
    public void sdkPrefsRoundTripsAndFallsBackToFixedAddresses() {
        // With nothing saved yet, the entry URL is the fixed default address.
        assertEquals("https://web.example/", SdkPrefs.getEntryUrl());
        LoginResponse user = JsonMapper.fromJson("{\"code\":0,\"web_url_map\":{\"entry\":\"https://uc.test/entry\","
                + "\"gift\":\"https://uc.test/gift\"}}", LoginResponse.class);
        // saveWebUrls takes the URLs from the response's web_url_map, here the entry and gift
        // keys.
        SdkPrefs.saveWebUrls(user);
        assertEquals("https://uc.test/entry", SdkPrefs.getEntryUrl());
        assertEquals("https://uc.test/gift", SdkPrefs.getGiftUrl());
        // The wallet key is absent from the map, so the wallet URL stays the default address plus
        // its fixed path.
        assertEquals("https://web.example/#/sdk/wallet", SdkPrefs.getWalletUrl());

        // Online time is keyed by both the game id and the user id strings.
        SdkPrefs.setOnlineTime("g1", "42", 3600L);
        assertEquals(3600L, SdkPrefs.getOnlineTime("g1", "42"));
        // The flag starts as needed, and markLoginShared clears it.
        assertTrue(SdkPrefs.isLoginShareNeeded());
        SdkPrefs.markLoginShared();
        assertFalse(SdkPrefs.isLoginShareNeeded());
    }
}
