/*
 * Runs the hub front end (Api, the adapters, ApiDispatcher and ConfigLoader) against a
 * LoopbackServer whose replies HubStandIn controls through its public fields. setUp points the
 * static HubServer and EventRepo base URLs at a new server for each test, registers one signature
 * with the hub, starts the splash activity and registers a recorder with the Api singleton;
 * tearDown undoes the registration and stops the server. Work runs off the main thread, so tests
 * poll with await and idle the main looper, and they read the outcome from shared preferences,
 * toasts, recorded callbacks and the server's call log.
 */
package hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.os.Looper;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;
import com.quicksdk.QuickSdkSplashActivity;
import com.quicksdk.apiadapter.yofun.AdapterFactory;
import com.quicksdk.apiadapter.yofun.ChannelSplashAcitivity;
import com.quicksdk.entity.GameRoleInfo;

import core.SplashListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.HubStandIn;
import stubserver.LoopbackServer;

/** The hub front's calls against the hub stand-in, through Api and the adapters. */
@RunWith(RobolectricTestRunner.class)
public class HubServerTest {
    /**
     * These are the toast texts for an init that failed on the network and for one that failed on
     * its parameter configuration.
     */
    private static final String NETWORK = "初始化失败！请检查网络!";
    private static final String PARAMS = "初始化失败！请检查参数配置!";
    private final List<String> heard = new ArrayList<>();
    /**
     * The recorder logs logins with their code and user id, and payments with their code. Its null
     * checks show up as "null" in the string when no user comes back.
     */
    private final HubAction recorder = new SplashListener() {
        @Override public void onLogin(int code, String msg, UserInfo user) { heard.add("login " + code + " " + user.getUid()); }
        @Override public void onPay(int code, String msg, PayInfo payInfo) { heard.add("pay " + code); }
    };
    private LoopbackServer server;
    private HubStandIn hub;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = LoopbackServer.start();
        hub = new HubStandIn(server);
        hub.pkgSign.add("sign-a");
        // baseUrl is static and would still hold the last test's server, so it is reset every
        // time.
        HubServer.baseUrl = server.baseUrl();
        com.netease.gpdd.fcount.repo.EventRepo.baseUrl = server.baseUrl();
        activity = Robolectric.buildActivity(QuickSdkSplashActivity.class).setup().get();
        Api.getInstance().register(recorder);
    }

    @After
    public void tearDown() {
        Api.getInstance().unregister(recorder);
        server.stop();
    }

    @Test
    public void initRegistersTheDeviceAndSavesTheConfig() throws Exception {
        new AdapterFactory().adtSdk().init(activity);

        // The config is saved on a background thread, so the test polls until the app key appears
        // before it checks the other saved values.
        await(() -> "hub-key-1".equals(prefs("netease_yofun_s_config").getString("netease_yofun_s_app_key", "")));
        assertEquals("dev-1", prefs("netease_yofun_init").getString("netease_yofun_init_id", ""));
        assertEquals("hub-app-1", prefs("netease_yofun_s_config").getString("netease_yofun_s_app_id", ""));
    }

    @Test
    public void initRetriesEverySecondUntilTheConfigIsUsable() throws Exception {
        // This URL points at a server that has already stopped, so the request fails and the
        // network toast is shown.
        HubServer.baseUrl = deadUrl();
        new AdapterFactory().adtSdk().init(activity);
        await(() -> NETWORK.equals(ShadowToast.getTextOfLatestToast()));

        HubServer.baseUrl = server.baseUrl();
        // An empty app key makes the fetched config unusable, which shows the parameter toast on
        // the next attempt.
        hub.appKey = "";
        // Moving the main looper clock ahead by one second fires the pending retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> PARAMS.equals(ShadowToast.getTextOfLatestToast()));

        hub.appKey = "hub-key-1";
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> "hub-key-1".equals(prefs("netease_yofun_s_config").getString("netease_yofun_s_app_key", "")));
        // Once a usable config is saved, two more seconds of looper time must add no server calls,
        // which shows the retries have stopped.
        int calls = server.calls().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        assertEquals(calls, server.calls().size());
    }

    @Test
    public void splashChecksTheConfig() throws Exception {
        hub.appKey = "";

        // An empty app key when the splash activity is built is enough to trigger the parameter
        // toast.
        org.robolectric.android.controller.ActivityController<ChannelSplashAcitivity> splash =
                Robolectric.buildActivity(ChannelSplashAcitivity.class).setup();

        await(() -> PARAMS.equals(ShadowToast.getTextOfLatestToast()));
        // Its listener would otherwise hear a later test's onQuit(true) and end the JVM.
        splash.pause().stop().destroy();
    }

    @Test
    public void loginIsRefusedWhenBlockedOrWronglySigned() throws Exception {
        hub.forbidLogin = true;
        Api.getInstance().login(activity);
        // A refused login reports 9006 with no user, which the recorder turns into "null".
        await(() -> heard.contains("login 9006 null"));

        Application app = RuntimeEnvironment.getApplication();
        // The installed signature becomes the bytes of "abcd", and the hub then lists its MD5, so
        // the first check passes with 0.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("abcd")};
        hub.forbidLogin = false;
        hub.pkgSign.add(md5Of("abcd"));
        final List<Integer> codes = new ArrayList<>();
        ConfigLoader.verifySignature(true, (code, msg) -> codes.add(code));
        await(() -> codes.size() == 1);
        // The saved config is cleared so the second check fetches the hub's list again, which no
        // longer holds the digest, giving 9007 and the sequence "[0, 9007]".
        ConfigLoader.ConfigState.clearSavedConfig();
        hub.pkgSign.remove(md5Of("abcd"));
        ConfigLoader.verifySignature(true, (code, msg) -> codes.add(code));
        await(() -> codes.size() == 2);
        assertEquals("[0, 9007]", codes.toString());
    }

    @Test
    public void payIsRefusedWhenBlockedAndAUsableCacheAnswersAtOnce() throws Exception {
        hub.forbidPayment = true;
        Api.getInstance().pay(activity, new PayInfo());
        await(() -> heard.contains("pay 9006"));

        hub.forbidPayment = false;
        Api.getInstance().pay(activity, new PayInfo());
        // A permitted payment saves false under the pay flag. The default of true means the wait
        // ends only once that value has been written.
        await(() -> prefs("netease_yofun_s_config").getBoolean("netease_yofun_s_config_pay", true) == false);
        int calls = server.calls().size();
        // The hub now refuses payments, but the saved flag answers without a request, so the call
        // count stays the same and 9006 is still heard only once.
        hub.forbidPayment = true;
        Api.getInstance().pay(activity, new PayInfo());
        settle();
        assertEquals(calls, server.calls().size());
        assertEquals(1, Collections.frequency(heard, "pay 9006"));
    }

    @Test
    public void roleReportIsDroppedQuietlyWithoutConfig() throws Exception {
        // With no reachable server there is no config, and the role report must fail without a
        // toast or a callback.
        HubServer.baseUrl = deadUrl();
        GameRoleInfo role = new GameRoleInfo();
        role.setGameRoleID("r1");

        new AdapterFactory().adtUser().setGameRoleInfo(activity, role, false);
        settle();

        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void loginSuccessRegistersTheChannelUserAtTheHub() throws Exception {
        // A fresh dispatcher sends each successful channel login to the hub. The recorder then
        // sees the hub's user id in place of the channel's, while a banned channel user gets 9006
        // with the channel id.
        ApiDispatcher dispatcher = new ApiDispatcher();
        dispatcher.register(recorder);
        hub.bannedUsers.add("c2");

        dispatcher.onLogin(0, "", user("c1", "t1"));
        await(() -> heard.size() == 1);
        dispatcher.onLogin(0, "", user("c1", "t1"));
        await(() -> heard.size() == 2);
        dispatcher.onLogin(0, "", user("c2", "t2"));
        await(() -> heard.size() == 3);

        assertEquals("[login 0 hub-1000, login 0 hub-1000, login 9006 c2]", heard.toString());
        assertEquals("hub-1000", Api.getInstance().getInfo().getHubUid());
        // The first login on a new server leads to a device init, then a config fetch, then the
        // user registration, in that order.
        assertEquals("/api/v1/device_init /api/v1/game/config /api/v1/reg_user",
                server.calls().get(0).path + " " + server.calls().get(1).path + " " + server.calls().get(2).path);
    }

    @Test
    public void serverErrorsMapToHubCodes() throws Exception {
        LoopbackServer empty = LoopbackServer.start();
        // A 200 reply with an empty body is answered to the payer as 9000.
        empty.handle("/", call -> new LoopbackServer.Reply(200, ""));
        HubServer.baseUrl = empty.baseUrl();
        Api.getInstance().pay(activity, new PayInfo());
        await(() -> heard.contains("pay 9000"));
        empty.stop();

        HubServer.baseUrl = server.baseUrl();
        hub.forbidLogin = true;
        Api.getInstance().init(activity);
        await(() -> !prefs("netease_yofun_init").getString("netease_yofun_init_id", "").isEmpty());
        // Once the hub forgets the device, the payment fails with 9000 and the saved device id is
        // cleared. The default of "x" tells an empty value apart from a missing key.
        hub.forgetDevices();
        heard.clear();
        Api.getInstance().pay(activity, new PayInfo());
        await(() -> heard.contains("pay 9000"));
        assertEquals("", prefs("netease_yofun_init").getString("netease_yofun_init_id", "x"));

        ApiDispatcher dispatcher = new ApiDispatcher();
        dispatcher.register(recorder);
        // A login with an empty token is refused as 9003 and reported with the channel uid.
        dispatcher.onLogin(0, "", user("c3", ""));
        await(() -> heard.contains("login 9003 c3"));
    }

    @Test
    public void clientFeaturesFromTheConfigReachApi() throws Exception {
        hub.clientFeature.put("disable_switch_account", "1");

        Api.getInstance().init(activity);

        await(() -> "1".equals(Api.getInstance().clientFeature().get("disable_switch_account")));
        // The test expects "0" for a key it never put into the hub's features.
        assertEquals("0", Api.getInstance().clientFeature().get("enable_shared_library"));
    }

    private static UserInfo user(String uid, String token) {
        UserInfo user = new UserInfo();
        user.setUid(uid);
        user.setToken(token);
        return user;
    }

    private SharedPreferences prefs(String name) {
        return activity.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The server is started and then stopped at once, so its URL names a port that no longer
     * answers.
     */
    private static String deadUrl() throws Exception {
        LoopbackServer down = LoopbackServer.start();
        down.stop();
        return down.baseUrl();
    }

    /**
     * This renders the MD5 of the signature's bytes as lowercase hex, two digits per byte. The
     * mask with 0xff keeps negative bytes from printing as long sign-extended values.
     */
    private static String md5Of(String hex) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(new Signature(hex).toByteArray())) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms each round (about five
     * seconds), then fails with "timed out" if the condition still does not hold.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Runs a fixed 50 rounds of about half a second in total, so tests can assert that nothing
     * more happened, such as no new call or toast.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
