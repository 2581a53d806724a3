package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.netease.gpdd.fcount.repo.EventRepo;
import com.obbedex.services.external.hex.HostBridge;
import com.obbedex.services.external.hex.MumuApi;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.hex.SdkManager;
import com.obbedex.services.external.hex.SdkPrefs;

import com.quicksdk.QuickSDK;
import com.quicksdk.QuickSdkSplashActivity;
import com.quicksdk.apiadapter.IAdapterFactory;
import com.quicksdk.apiadapter.yofun.ChannelSplashAcitivity;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.quicksdk.utility.AppConfig;

import hub.HubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubserver.AccountStandIn;
import stubserver.AnalyticsStandIn;
import stubserver.FrontendStandIn;
import stubserver.HubStandIn;
import stubserver.LoopbackServer;

/**
 * The start: plays the QuickSDK host under Robolectric. The application starts as ChannelApplication (the
 * manifest's); the host loads AdapterFactory by name and calls the adapters as a game does, with the hub server
 * played by its stand-in, and prints what each notifier receives. Run it with
 * mvn -q test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false
 * Each SDK screen that opens is drawn to target/example-N-NAME.png; what a user does on it is not the example's part.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class HostExample {
    private int answers;
    private int screens;
    private LoopbackServer server;
    private Activity game;

    @Test
    public void run() throws Exception {
        server = LoopbackServer.start();
        HubStandIn hub = new HubStandIn(server);
        hub.pkgSign.add("example-sign");
        HubServer.baseUrl = server.baseUrl();
        AccountStandIn account = AccountStandIn.start(server, hub.appKey);
        new FrontendStandIn(server);
        new AnalyticsStandIn(server);
        EventRepo.baseUrl = server.baseUrl();
        MumuApi.baseUrl = server.baseUrl();
        HostBridge.baseUrl = server.baseUrl();
        // The player agreed to the privacy page on an earlier run of the game, so init goes on without it.
        SdkPrefs.setLastPrivacyDialogTime(System.currentTimeMillis() / 1000);
        installNotifiers();
        AppConfig.getInstance().setConfigValue("quicksdk_channel_name", "yofun");

        Application app = RuntimeEnvironment.getApplication();
        say("application: " + app.getClass().getName());
        final IAdapterFactory factory = (IAdapterFactory) Class.forName("com.quicksdk.apiadapter.yofun.AdapterFactory")
                .getDeclaredConstructor().newInstance();
        final QuickSdkSplashActivity activity = Robolectric.buildActivity(QuickSdkSplashActivity.class).setup().get();
        game = activity;

        step("adtActivity().onApplicationInit", () -> factory.adtActivity().onApplicationInit(app));
        final Object[] splash = new Object[1];
        step("adtExtend().callFunction(splash, 120)", () -> {
            factory.adtExtend().callFunction(activity, 120);
            splash[0] = Robolectric.buildActivity(ChannelSplashAcitivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        });
        // The channel splash is done once QuickSDK's splash resumes; destroyed so that it hears no later onQuit(true).
        ((org.robolectric.android.controller.ActivityController<?>) splash[0]).pause().stop().destroy();
        step("adtSdk().init", () -> factory.adtSdk().init(activity));
        // The device also keeps the login of an earlier run, so the SDK logs in with its token, as it does for a player
        // who comes back; on a first run the login screen opens instead (drawn here at the logout step's re-login).
        AccountStandIn.User player = account.addUser("13800000001", "pass1234", "Ann");
        LoginInfo saved = new LoginInfo();
        saved.setUid(player.id);
        saved.setGameUid("g" + player.id);
        saved.setToken(account.issueToken(player));
        saved.setMobile(player.mobile);
        saved.setLogin(true);
        saved.setPriorLogin(true);
        SdkManager.getInstance().saveLogin(saved);
        step("adtUser().login", () -> factory.adtUser().login(activity));
        step("adtUser().setGameRoleInfo", () -> factory.adtUser().setGameRoleInfo(activity, role(), false));
        step("adtPay().pay", () -> factory.adtPay().pay(activity, "quick-order-1", "", order(), role()));
        step("adtUser().logout", () -> factory.adtUser().logout(activity));
        step("adtUser().login", () -> factory.adtUser().login(activity));
        // The player logs in again on that screen (typing is not the example's part), so the exit dialog asks for its
        // ad, whose image the stand-in serves.
        saved.setToken(account.issueToken(player));
        SdkManager.getInstance().saveLogin(saved);
        account.addAd("https://ad.example/page", account.addImage("ad.png", 320, 160, 0xE91E63));
        step("adtSdk().exit", () -> factory.adtSdk().exit(activity));
        server.stop();
        say("done");
    }

    /** Runs one host call, lets the answers arrive for a while, then tells what came back. */
    private void step(String name, Runnable call) throws InterruptedException {
        say("> " + name);
        int before = answers;
        int seen = server.calls().size();
        call.run();
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Intent next;
        while ((next = shadowOf(game).getNextStartedActivity()) != null) {
            showScreen(next);
        }
        for (LoopbackServer.Call c : server.calls().subList(seen, server.calls().size())) {
            say("  server got " + c.method + " " + c.path);
        }
        if (answers == before) {
            say("  (no notifier answered)");
        }
    }

    /** Opens an SDK screen the game was asked to start, and draws it to a PNG under target/. */
    private void showScreen(Intent intent) throws InterruptedException {
        String name = intent.getComponent() == null ? String.valueOf(intent.getAction()) : intent.getComponent().getShortClassName();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(type, intent).setup().get();
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            View v = screen.getWindow().getDecorView();
            Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(b));
            String file = "target/example-" + (++screens) + "-" + name.replaceAll("[^A-Za-z0-9]", "") + "-"
                    + intent.getIntExtra("launch_type", 0) + ".png";
            try (FileOutputStream out = new FileOutputStream(file)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            say("  SDK screen opened: " + name + " (launch type " + intent.getIntExtra("launch_type", 0) + "), drawn to " + file);
        } catch (Exception e) {
            say("  SDK screen " + name + " could not be shown: " + e);
        }
    }

    private void installNotifiers() {
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override public void onSuccess() { answer("InitNotifier.onSuccess"); }
            @Override public void onFailed(String message, String trace) { answer("InitNotifier.onFailed " + message); }
        }).setLoginNotifier(new LoginNotifier() {
            @Override public void onSuccess(UserInfo u) { answer("LoginNotifier.onSuccess uid=" + u.getUID()); }
            @Override public void onFailed(String message, String trace) { answer("LoginNotifier.onFailed " + message); }
            @Override public void onCancel() { answer("LoginNotifier.onCancel"); }
        }).setLogoutNotifier(new LogoutNotifier() {
            @Override public void onSuccess() { answer("LogoutNotifier.onSuccess"); }
            @Override public void onFailed(String message, String trace) { answer("LogoutNotifier.onFailed " + message); }
        }).setSwitchAccountNotifier(new SwitchAccountNotifier() {
            @Override public void onSuccess(UserInfo u) { answer("SwitchAccountNotifier.onSuccess uid=" + u.getUID()); }
            @Override public void onFailed(String message, String trace) { answer("SwitchAccountNotifier.onFailed " + message); }
            @Override public void onCancel() { answer("SwitchAccountNotifier.onCancel"); }
        }).setExitNotifier(new ExitNotifier() {
            @Override public void onSuccess() { answer("ExitNotifier.onSuccess"); }
            @Override public void onFailed(String message, String trace) { answer("ExitNotifier.onFailed " + message); }
        }).setPayNotifier(new PayNotifier() {
            @Override public void onSuccess(String sdkOrderID, String cpOrderID, String extras) { answer("PayNotifier.onSuccess " + cpOrderID); }
            @Override public void onFailed(String cpOrderID, String message, String trace) { answer("PayNotifier.onFailed " + cpOrderID + " " + message); }
            @Override public void onCancel(String cpOrderID) { answer("PayNotifier.onCancel " + cpOrderID); }
        });
    }

    private static GameRoleInfo role() {
        GameRoleInfo role = new GameRoleInfo();
        role.setServerID("1");
        role.setServerName("S1");
        role.setGameRoleID("role-1");
        role.setGameRoleName("Ann");
        role.setGameUserLevel("12");
        return role;
    }

    private static OrderInfo order() {
        OrderInfo order = new OrderInfo();
        order.setCpOrderID("cp-order-1");
        order.setGoodsID("gem-60");
        order.setGoodsName("60 Gems");
        order.setAmount(6.0);
        order.setCount(1);
        return order;
    }

    private void answer(String text) {
        answers++;
        say("  " + text);
    }

    private static void say(String text) {
        System.out.println(text);
    }
}
