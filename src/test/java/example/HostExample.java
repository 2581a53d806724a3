package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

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

import stubserver.HubStandIn;
import stubserver.LoopbackServer;

/**
 * The start: plays the QuickSDK host under Robolectric. The application starts as ChannelApplication (the
 * manifest's); the host loads AdapterFactory by name and calls the adapters as a game does, with the hub server
 * played by its stand-in, and prints what each notifier receives. Run it with
 * mvn -q test -Dtest=HostExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    private int answers;
    private LoopbackServer server;

    @Test
    public void run() throws Exception {
        server = LoopbackServer.start();
        HubStandIn hub = new HubStandIn(server);
        hub.pkgSign.add("example-sign");
        HubServer.baseUrl = server.baseUrl();
        installNotifiers();
        AppConfig.getInstance().setConfigValue("quicksdk_channel_name", "yofun");

        Application app = RuntimeEnvironment.getApplication();
        say("application: " + app.getClass().getName());
        final IAdapterFactory factory = (IAdapterFactory) Class.forName("com.quicksdk.apiadapter.yofun.AdapterFactory")
                .getDeclaredConstructor().newInstance();
        final QuickSdkSplashActivity activity = Robolectric.buildActivity(QuickSdkSplashActivity.class).setup().get();

        step("adtActivity().onApplicationInit", () -> factory.adtActivity().onApplicationInit(app));
        step("adtSdk().init", () -> factory.adtSdk().init(activity));
        step("adtUser().login", () -> factory.adtUser().login(activity));
        step("adtUser().setGameRoleInfo", () -> factory.adtUser().setGameRoleInfo(activity, role(), false));
        step("adtPay().pay", () -> factory.adtPay().pay(activity, "quick-order-1", "", order(), role()));
        step("adtExtend().callFunction(splash, 120)", () -> {
            factory.adtExtend().callFunction(activity, 120);
            Robolectric.buildActivity(ChannelSplashAcitivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        });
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
        for (LoopbackServer.Call c : server.calls().subList(seen, server.calls().size())) {
            say("  hub server got " + c.method + " " + c.path);
        }
        if (answers == before) {
            say("  (no notifier answered)");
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
