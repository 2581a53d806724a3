/*
 * Drives the SDK's login flows end to end under Robolectric. MuMuApiImpl or the QuickSDK adapter
 * starts LaunchActivity, whose pages are fragments in mumu_sdk_activity_container. The SDK's HTTP
 * calls go to a LoopbackServer, where AccountStandIn keeps the users, SMS codes and tokens. setUp
 * clears the static singletons and the re-init counter through reflection, points the base URLs at
 * the server and saves the app settings, so each test starts with no login. Server answers arrive
 * on other threads, so await idles the main looper and sleeps until a condition holds. The tests
 * cover auto login; SMS, password and user-id login; share login from another app's
 * ContentProvider; sign-up; minor refusals; second verification; privacy consent; and password
 * setting.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedex.services.R;
import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.MuMuInitCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.util.ResponseCallback;
import com.quicksdk.QuickSDK;
import com.quicksdk.QuickSdkSplashActivity;
import com.quicksdk.apiadapter.yofun.AdapterFactory;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;

import hub.HubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.AccountStandIn;
import stubserver.HubStandIn;
import stubserver.LoopbackServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Application app;
    private Activity game;
    private LoopbackServer server;
    private AccountStandIn account;
    /**
     * Every result the game's login callback receives, in order. Tests count the entries to see
     * whether a login was reported.
     */
    private final List<MuMuLoginInfo> logins = new ArrayList<>();
    /** What the game's QuickSDK notifiers heard. */
    private final List<String> heard = new ArrayList<>();

    /** The other app's login provider: rows kept in memory, as its columns name them. */
    public static class SharedLogins extends ContentProvider {
        /**
         * Static so that the provider instance Robolectric creates and the test read and write the
         * same rows; setUp clears it.
         */
        static final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Each row becomes one cursor row in this fixed column order. A key missing from a row
            // gives null in the cursor.
            MatrixCursor cursor = new MatrixCursor(new String[]{"user_id", "game_user_id", "mobile", "timestamp", "platform_token"});
            for (ContentValues row : rows) {
                cursor.addRow(new Object[]{row.get("user_id"), row.get("game_user_id"), row.get("mobile"), row.get("timestamp"), row.get("platform_token")});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return uri;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int before = rows.size();
            // Only the first selection argument is used, compared with user_id as a string; the
            // selection text is ignored. The return value is the number of rows removed.
            rows.removeIf(row -> args[0].equals(String.valueOf(row.get("user_id"))));
            return before - rows.size();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Null instances make the next getInstance build fresh singletons. The retry count goes
        // back to 0 so that no earlier test's count carries over.
        setStatic(SdkManager.class, "instance", null);
        setStatic(MumuApi.class, "instance", null);
        setStatic(ResponseCallback.class, "sReInitTimes", 0);
        server = LoopbackServer.start();
        account = AccountStandIn.start(server, "test-key");
        // Both the SDK API and the event repository send to the loopback server.
        MumuApi.baseUrl = server.baseUrl();
        com.netease.gpdd.fcount.repo.EventRepo.baseUrl = server.baseUrl();
        MuMuApiImpl.setApplication(app);
        ResourceUtil.init(app);
        // The key matches the one AccountStandIn was started with.
        SdkManager.saveSettings(false, "test-app", "test-key");
        SharedLogins.rows.clear();
        // A plain Activity acts as the game that calls the SDK.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Cleared so that no later code keeps this server's address after stop.
        MumuApi.baseUrl = null;
        server.stop();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main thread until the condition holds; the server's answers arrive on other threads. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of about 10 ms, roughly 5 seconds. The final idle and assert fail the
        // test if the condition never holds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private static Fragment page(Activity host) {
        // Idling first lets pending fragment transactions commit, so the fragment found is the
        // current page.
        shadowOf(Looper.getMainLooper()).idle();
        return host.getFragmentManager().findFragmentById(R.id.mumu_sdk_activity_container);
    }

    /** The game asks for a login: MuMuApiImpl opens the login host, built here. */
    private Activity login() {
        // login only records the start of LaunchActivity from the game activity; Robolectric does
        // not launch it, so the host is built from that intent.
        MuMuApiImpl.getInstance().login(game, logins::add);
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
    }

    /**
     * The host's start: QuickSDK inits the SDK through the hub (its stand-in), then asks for a login;
     * returns the login host that the SDK opened.
     */
    private Activity loginFromHost() throws Exception {
        HubStandIn hub = new HubStandIn(server);
        hub.appId = "test-app";
        hub.appKey = "test-key";
        // QuickSDK's init goes through HubServer, so HubServer's base URL also points at the
        // loopback server.
        HubServer.baseUrl = server.baseUrl();
        SdkPrefs.setLastPrivacyDialogTime(1);
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override public void onSuccess() { heard.add("init"); }
            @Override public void onFailed(String message, String trace) { heard.add("init failed"); }
        }).setLoginNotifier(new LoginNotifier() {
            @Override public void onSuccess(UserInfo user) { heard.add("login " + user.getUserName()); }
            @Override public void onFailed(String message, String trace) { heard.add("login failed"); }
            @Override public void onCancel() { heard.add("login cancel"); }
        });
        Activity activity = Robolectric.buildActivity(QuickSdkSplashActivity.class).setup().get();
        AdapterFactory factory = new AdapterFactory();
        factory.adtSdk().init(activity);
        // login must not start before init has reported success through the notifier.
        await(() -> heard.contains("init"));
        factory.adtUser().login(activity);
        // The login host's intent is waited for, because the SDK may start it only after a server
        // answer.
        return Robolectric.buildActivity(LaunchActivity.class, started(activity)).setup().get();
    }

    /** The activity that the SDK started from this one, waited for: it may start it from another thread. */
    private static Intent started(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent, so the array keeps it across calls of the
        // lambda once found.
        await(() -> next[0] != null || (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The login screen's SMS-code login of this mobile, the protocol agreed to in its tip. */
    private void smsLogin(Activity host, String mobile) throws InterruptedException {
        // The code is read from AccountStandIn only after the send request has reached it. The
        // final click agrees in the tip dialog that the login button opens.
        Fragment page = page(host);
        type(page, R.id.mumu_sdk_login_mobile, mobile);
        click(page, R.id.mumu_sdk_login_send_code);
        await(() -> account.smsCode(mobile) != null);
        type(page, R.id.mumu_sdk_login_code, account.smsCode(mobile));
        click(page, R.id.mumu_sdk_input_button);
        clickInDialog(R.id.mumu_sdk_tip_button_1);
    }

    /** The child-protection warning laid over the activity's window, or null. */
    private static DefendWarningToast defendWarning(Activity activity) {
        // The warning is added straight to the window manager rather than shown as a Toast, so it
        // is looked for among the window's views.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view instanceof DefendWarningToast) {
                return (DefendWarningToast) view;
            }
        }
        return null;
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // The toasts carry their own view, so the text is read from its mumu_sdk_toast_text.
        return ((TextView) toast.getView().findViewById(R.id.mumu_sdk_toast_text)).getText().toString();
    }

    private static void type(Fragment page, int id, String text) {
        ((EditText) page.getView().findViewById(id)).setText(text);
    }

    private static void click(Fragment page, int id) {
        page.getView().findViewById(id).performClick();
    }

    private static void clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        // Idling runs whatever the dialog's button posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void saveLogin(int uid, String token) {
        LoginInfo login = new LoginInfo();
        login.setUid(uid);
        // The game uid is "g" plus the uid. The tests expect this form in reported uids.
        login.setGameUid("g" + uid);
        login.setToken(token);
        login.setMobile("13800000001");
        login.setLogin(true);
        // Saved as the prior login, which login() then tries to log in with automatically.
        login.setPriorLogin(true);
        SdkManager.getInstance().saveLogin(login);
    }

    private void share(AccountStandIn.User user, String platformToken) {
        ContentValues row = new ContentValues();
        row.put("user_id", user.id);
        row.put("game_user_id", "g" + user.id);
        row.put("mobile", user.mobile);
        row.put("timestamp", 1L);
        // The platform token is stored as DesCipher hex under the default key, the form the SDK
        // decrypts when it reads the provider.
        row.put("platform_token", new DesCipher().encryptWithDefaultKey(platformToken));
        SharedLogins.rows.add(row);
    }

    // Auto login with the saved token reports the user to the game; an expired token opens the login screen.
    @Test
    public void autoLoginWithSavedTokenReportsUserAndExpiredTokenFallsBackToLoginScreen() throws Exception {
        AccountStandIn.User user = account.addUser("13800000001", "pass1234", "玩家");
        saveLogin(user.id, account.issueToken(user));
        Activity host = login();
        // While the saved token is checked, a LoadingDialog is showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        await(() -> logins.size() == 1);
        assertEquals(0, logins.get(0).getCode());
        assertEquals("g" + user.id, logins.get(0).getUid());
        // On success the host finishes, and the game uid is also stored in PayConstants.userId.
        assertTrue(host.isFinishing());
        assertEquals("g" + user.id, PayConstants.userId);

        // The same user with a token the server does not know: login falls back to LoginFragment,
        // reports nothing more and clears the active login.
        saveLogin(user.id, "expired");
        Activity again = login();
        await(() -> page(again) instanceof LoginFragment);
        assertEquals(1, logins.size());
        assertNull(SdkManager.getInstance().getActiveLogin());
    }

    // The login screen logs in by mobile and SMS code once the protocol is agreed to; empty
    // fields and a wrong code show their messages, and the close button asks through QuitDialog.
    @Test
    public void loginScreenLogsInWithSmsCodeAfterConsentAndShowsItsMessages() throws Exception {
        account.addUser("13900000002", null, "玩家");
        Activity host = login();
        Fragment page = page(host);
        assertTrue(page instanceof LoginFragment);

        // Back on the login screen opens QuitDialog. Button 2 closes it, and the host does not
        // finish.
        host.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof QuitDialog);
        clickInDialog(R.id.mumu_sdk_tip_button_2);
        assertFalse(host.isFinishing());

        // The empty mobile is checked before the empty code, and each has its own toast.
        click(page, R.id.mumu_sdk_input_button);
        assertEquals("请输入手机号", toast());
        type(page, R.id.mumu_sdk_login_mobile, "13900000002");
        click(page, R.id.mumu_sdk_input_button);
        assertEquals("请输入验证码", toast());

        click(page, R.id.mumu_sdk_login_send_code);
        await(() -> account.smsCode("13900000002") != null);
        String code = account.smsCode("13900000002");
        // Picks a code that can never match: 111111 if the issued code is 000000, otherwise
        // 000000.
        type(page, R.id.mumu_sdk_login_code, code.equals("000000") ? "111111" : "000000");
        click(page, R.id.mumu_sdk_input_button);
        // The login button first opens LoginTipDialog for protocol consent. Agreeing sends the
        // request.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginTipDialog);
        clickInDialog(R.id.mumu_sdk_tip_button_1);
        await(() -> ShadowToast.getLatestToast() != null && "验证码错误".equals(toast()));
        assertTrue(logins.isEmpty());

        type(page, R.id.mumu_sdk_login_code, code);
        click(page, R.id.mumu_sdk_input_button);
        await(() -> logins.size() == 1);
        assertEquals(0, logins.get(0).getCode());
        // The user already existed, so the login is not reported as a registration.
        assertFalse(logins.get(0).isRegister());
        assertEquals("13900000002", SdkManager.getInstance().getMobile());
        // A successful SMS login adds the mobile to the saved accounts of the SMS page.
        assertEquals("[13900000002]", String.valueOf(SdkPrefs.getLoginShareAccounts(app, LoginPageNames.PAGE_SMS)));
    }

    // The login screen's saved mobiles drop down under its field; dragging the list scrolls it
    // and leaves it open.
    @Test
    public void savedMobilesListScrollsOnDragAndStaysOpen() throws Exception {
        List<String> saved = new ArrayList<>();
        // Twenty mobiles, 13900000010 to 13900000029, more than the dropdown shows at once.
        for (int i = 10; i < 30; i++) {
            saved.add("139000000" + i);
        }
        SdkPrefs.saveLoginShareAccounts(app, LoginPageNames.PAGE_SMS, saved);
        Activity host = login();
        click(page(host), R.id.mumu_sdk_login_share_arrow);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = null;
        // The dropdown lives in its own window, so the ListView is looked for among the window
        // manager's views.
        ShadowWindowManagerImpl windows = Shadow.extract(host.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            list = list != null ? list : findList(view);
        }
        assertEquals(saved.size(), list.getCount());
        int x = list.getWidth() / 2;
        int h = list.getHeight();
        // Down 5 px above the bottom, then moves to h - 30, h / 2 and 5, then up: an upward drag
        // of nearly the list's height. Afterwards the first visible row must be past 0, and the
        // list must still be attached.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, h - 5}, {MotionEvent.ACTION_MOVE, h - 30},
                {MotionEvent.ACTION_MOVE, h / 2}, {MotionEvent.ACTION_MOVE, 5}, {MotionEvent.ACTION_UP, 5}}) {
            // The down event is at time 0 and the rest at 10 ms.
            list.dispatchTouchEvent(MotionEvent.obtain(0, step[0] == MotionEvent.ACTION_DOWN ? 0 : 10, step[0], x, step[1], 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.getFirstVisiblePosition() > 0);
        assertTrue(list.isAttachedToWindow());
    }

    private static ListView findList(View view) {
        // Depth-first search of the view tree, returning the first ListView found or null.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((android.view.ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    // The login screen's password mode, and login by user id and password reached from it.
    @Test
    public void loginByPasswordAndByUserIdReportTheUser() throws Exception {
        AccountStandIn.User user = account.addUser("13800000003", "pass1234", "玩家");
        Fragment byPassword = page(login());
        // switch_mode turns the same page to password login. The mobile field and the input button
        // stay the same.
        click(byPassword, R.id.mumu_sdk_login_switch_mode);
        type(byPassword, R.id.mumu_sdk_login_mobile, user.mobile);
        type(byPassword, R.id.mumu_sdk_login_password, "pass1234");
        click(byPassword, R.id.mumu_sdk_input_button);
        clickInDialog(R.id.mumu_sdk_tip_button_1);
        await(() -> logins.size() == 1);
        assertEquals("g" + user.id, logins.get(0).getUid());

        // After logout, the next login host offers login_by_id, which opens UserIdLoginFragment.
        MuMuApiImpl.getInstance().logout(game);
        Activity host = login();
        click(page(host), R.id.mumu_sdk_login_by_id);
        Fragment page = page(host);
        assertTrue(page instanceof UserIdLoginFragment);
        type(page, R.id.mumu_sdk_login_user_id, String.valueOf(user.id));
        type(page, R.id.mumu_sdk_login_password, "wrong");
        click(page, R.id.mumu_sdk_input_button);
        // A wrong password shows the error toast and reports nothing.
        await(() -> ShadowToast.getLatestToast() != null && "账号或密码错误".equals(toast()));
        type(page, R.id.mumu_sdk_login_password, "pass1234");
        click(page, R.id.mumu_sdk_input_button);
        await(() -> logins.size() == 2);
        assertEquals("g" + user.id, logins.get(1).getUid());
    }

    // Share login lists the other app's accounts; deleting removes them (the login screen when
    // none is left), a failed login drops the account and opens the login screen with its mobile,
    // and picking one logs in with its platform token.
    @Test
    public void shareLoginListsDeletesDropsFailedAndLogsInWithPlatformToken() throws Exception {
        // Registers the provider under the authority the SDK queries for shared logins.
        Robolectric.setupContentProvider(SharedLogins.class, "com.obbedex.store.login.provider");
        ShareLoginManager.instance.attach(game);
        AccountStandIn.User good = account.addUser("13800000004", "pass1234", "甲");
        AccountStandIn.User bad = account.addUser("13800000005", "pass1234", "乙");
        // At first only the bad account is shared, with a token the server rejects.
        share(bad, "expired");

        Activity host = login();
        Fragment page = page(host);
        assertTrue(page instanceof ShareLoginFragment);
        ListView list = page.getView().findViewById(R.id.mumu_sdk_share_login_list);
        // The list fills asynchronously, so the test waits for its one row.
        await(() -> list.getAdapter().getCount() == 1);
        ((android.view.ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(1).performClick();
        clickInDialog(R.id.mumu_sdk_tip_button_1);
        await(() -> SharedLogins.rows.isEmpty() && page(host) instanceof LoginFragment);

        share(bad, "expired");
        share(good, account.issueToken(good));
        Activity second = login();
        Fragment sharePage = page(second);
        ListView accounts = sharePage.getView().findViewById(R.id.mumu_sdk_share_login_list);
        // Two rows. As the asserts below show, position 0 is the bad account.
        await(() -> accounts.getAdapter().getCount() == 2);
        accounts.getAdapter().getView(0, null, accounts).performClick();
        // Picking a row first asks for consent in a LoginTipDialog.
        await(() -> ShadowDialog.getLatestDialog() instanceof LoginTipDialog && ShadowDialog.getLatestDialog().isShowing());
        clickInDialog(R.id.mumu_sdk_tip_button_1);
        await(() -> page(second) instanceof LoginFragment);
        // The failed login drops bad's row from the provider and fills its mobile into the login
        // screen.
        assertEquals(bad.mobile, ((EditText) page(second).getView().findViewById(R.id.mumu_sdk_login_mobile)).getText().toString());
        assertEquals(1, SharedLogins.rows.size());

        Activity third = login();
        ListView rest = page(third).getView().findViewById(R.id.mumu_sdk_share_login_list);
        await(() -> rest.getAdapter().getCount() == 1);
        rest.getAdapter().getView(0, null, rest).performClick();
        await(() -> logins.size() == 1);
        assertEquals("g" + good.id, logins.get(0).getUid());
        // A login made through the shared list is reported with source "101".
        assertEquals("101", logins.get(0).getSource());
    }

    // A share login refused for a minor leaves the list but keeps the account in the other app's store.
    @Test
    public void shareLoginRefusedForMinorKeepsTheStoredAccount() throws Exception {
        Robolectric.setupContentProvider(SharedLogins.class, "com.obbedex.store.login.provider");
        ShareLoginManager.instance.attach(game);
        AccountStandIn.User minor = account.addUser("13800000007", "pass1234", "丙");
        share(minor, account.issueToken(minor));
        // failNext makes the next /v1/login/token call fail with 4012. A share login is sent to
        // that endpoint.
        account.failNext("/v1/login/token", 4012, "未成年人当前时段无法登录");
        Activity host = login();
        ListView list = page(host).getView().findViewById(R.id.mumu_sdk_share_login_list);
        await(() -> list.getAdapter().getCount() == 1);
        list.getAdapter().getView(0, null, list).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof LoginTipDialog && ShadowDialog.getLatestDialog().isShowing());
        clickInDialog(R.id.mumu_sdk_tip_button_1);
        await(() -> page(host) instanceof LoginFragment);
        // Unlike the rejected token above, this refusal keeps the row in the provider.
        assertEquals(1, SharedLogins.rows.size());
        assertTrue(logins.isEmpty());
    }

    // From the host start, a new player's SMS-code login opens the sign-up result, which copies the
    // id, and its one-key login reports the new user to the game.
    @Test
    public void signUpFromHostShowsTheIdAndLogsInWithOneKey() throws Exception {
        Activity host = loginFromHost();
        // AccountStandIn has no user with this mobile, so the SMS login registers one.
        smsLogin(host, "13900000008");
        await(() -> page(host) instanceof UserIdFragment);
        Fragment page = page(host);
        assertEquals("您的ID是：10001", ((TextView) page.getView().findViewById(R.id.mumu_sdk_user_id)).getText().toString());
        click(page, R.id.mumu_sdk_copy_view);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("10001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Nothing has reached the game's login notifier yet; the report waits for the one-key
        // button.
        assertFalse(heard.toString().contains("login"));
        click(page, R.id.mumu_sdk_input_button);
        // The user name reported through QuickSDK ends in the mobile's last four digits, 0008.
        await(() -> heard.contains("login 用户0008"));
        assertTrue(host.isFinishing());
        assertEquals("13900000008", SdkManager.getInstance().getMobile());
    }

    // The sign-up result's back leads to the login screen.
    @Test
    public void signUpResultBackLeadsToTheLoginScreen() throws Exception {
        Activity host = login();
        smsLogin(host, "13900000009");
        await(() -> page(host) instanceof UserIdFragment);
        // Back from UserIdFragment leads to LoginFragment, and the sign-up is never reported.
        host.onBackPressed();
        assertTrue(page(host) instanceof LoginFragment);
        assertTrue(logins.isEmpty());
    }

    // From the host start, a login refused for a minor (4010) shows the child-protection warning
    // with the screen's own text; the form stays.
    @Test
    public void loginRefusedForMinorFromHostShowsTheDefendWarning() throws Exception {
        Activity host = loginFromHost();
        // The refusal carries an empty message, so the warning's text must come from the SDK's own
        // resources.
        account.failNext("/v1/login/mobile", 4010, "");
        smsLogin(host, "13900000007");
        await(() -> defendWarning(host) != null);
        TextView text = defendWarning(host).findViewById(R.id.mumu_sdk_toast_text);
        assertEquals("根据防沉迷规定，未成年人当前时段无法登录游戏", text.getText().toString());
        // The warning is laid over the page, and the login form stays in place.
        assertTrue(page(host) instanceof LoginFragment);
        assertFalse(heard.toString().contains("login"));
    }

    // From the host start, a saved login asked for the second verification opens its page; closing
    // the page unanswered cancels the verification, and the login screen opens.
    @Test
    public void closingTheVerificationPageFromHostCancelsItAndOpensTheLoginScreen() throws Exception {
        AccountStandIn.User user = account.addUser("13800000008", "pass1234", "玩家");
        // A second verification URL on the user makes the login open H5LaunchActivity.
        user.secondVerifyUrl = server.baseUrl() + "/v1/web/verify";
        saveLogin(user.id, account.issueToken(user));
        Activity host = loginFromHost();
        // The saved token makes the host start log in by itself, and that login starts the
        // verification page.
        Intent verify = started(host);
        assertEquals(H5LaunchActivity.class.getName(), verify.getComponent().getClassName());
        ActivityController<H5LaunchActivity> page = Robolectric.buildActivity(H5LaunchActivity.class, verify).setup();
        page.get().onBackPressed();
        // Back followed by the full lifecycle teardown closes the page with no answer.
        page.pause().stop().destroy();
        await(() -> page(host) instanceof LoginFragment);
        // The latest dialog is no longer showing once the login screen is open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(heard.toString().contains("login"));
    }

    // The privacy page at init: agree reports true; cancel asks again, then reports false.
    @Test
    public void privacyPageReportsAgreeAndAsksAgainBeforeReportingCancel() throws Exception {
        // A local list hides the field, so only this callback's reports are seen.
        List<String> heard = new ArrayList<>();
        MuMuInitCallback callback = new MuMuInitCallback() {
            @Override
            public void onSuccess() {
                heard.add("init");
            }

            @Override
            public void onFailed() {
                heard.add("failed");
            }

            @Override
            public void onPrivacyResult(boolean agreed) {
                heard.add("privacy " + agreed);
            }
        };
        MuMuApiImpl.getInstance().init(game, "test-app", "test-key", false, callback);
        Activity host = Robolectric.buildActivity(LaunchActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        Fragment page = page(host);
        // init opens PrivacyCancelFragment in a LaunchActivity before anything is reported.
        assertTrue(page instanceof PrivacyCancelFragment);
        click(page, R.id.mumu_sdk_cancel);
        // Closing the cancel dialog reports nothing and leaves the page as it is.
        clickInDialog(R.id.mumu_sdk_dialog_close);
        assertTrue(heard.isEmpty());
        click(page, R.id.mumu_sdk_cancel);
        // Confirming the cancel reports privacy false, finishes the host and never reports init.
        clickInDialog(R.id.mumu_sdk_dialog_confirm);
        assertEquals("[privacy false]", heard.toString());
        assertTrue(host.isFinishing());

        heard.clear();
        // A second init opens the privacy page again, so the earlier refusal is not kept.
        MuMuApiImpl.getInstance().init(game, "test-app", "test-key", false, callback);
        Activity again = Robolectric.buildActivity(LaunchActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        click(page(again), R.id.mumu_sdk_confirm);
        // Agreeing reports privacy true first and then init success.
        assertEquals("[privacy true, init]", heard.toString());
    }

    // Set the password from the user centre; then the warning page logs out and exits.
    @Test
    public void setPasswordSavesItAndWarningPageLogsOutAndExits() throws Exception {
        AccountStandIn.User user = account.addUser("13800000006", null, "玩家");
        saveLogin(user.id, account.issueToken(user));
        // launch_type 3 with launch_action set_psw opens SetPasswordFragment directly.
        Intent intent = new Intent(game, LaunchActivity.class).putExtra("launch_type", 3).putExtra("launch_action", "set_psw");
        Activity host = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        Fragment page = page(host);
        assertTrue(page instanceof SetPasswordFragment);
        click(page, R.id.mumu_sdk_uc_password_setting_button);
        // An empty password shows a toast, and no request is made.
        assertEquals("请输入密码", toast());
        type(page, R.id.mumu_sdk_uc_password_setting, "newpass1");
        click(page, R.id.mumu_sdk_uc_password_setting_button);
        // AccountStandIn stores the new password when the request arrives. The success toast
        // follows, and the host finishes.
        await(() -> "newpass1".equals(user.password) && "密码设置成功".equals(toast()));
        assertTrue(host.isFinishing());

        List<Integer> logouts = new ArrayList<>();
        MuMuApiImpl.getInstance().setMuMuGlobalEventCallback(new MuMuGlobalEventCallback() {
            @Override
            public void isShowingSdkUI(boolean showing) {
            }

            @Override
            public void onLogout(int code) {
                logouts.add(code);
            }
        });
        // The same launch type without an action. The warning page is shown on it through its
        // ActivityRecordManager record.
        Activity warningHost = Robolectric.buildActivity(LaunchActivity.class, new Intent(game, LaunchActivity.class).putExtra("launch_type", 3)).setup().get();
        ActivityRecordManager.getInstance().findRecord(warningHost).showFragment(WarningFragment.newInstance("<b>今日游戏时间已用完</b>", true), warningHost);
        click(page(warningHost), R.id.mumu_sdk_warning_btn);
        // The warning button logs out with code 202, clears the active login, finishes its host
        // and starts H5LaunchActivity.
        await(() -> logouts.contains(202));
        assertNull(SdkManager.getInstance().getActiveLogin());
        assertTrue(warningHost.isFinishing());
        assertEquals(H5LaunchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
