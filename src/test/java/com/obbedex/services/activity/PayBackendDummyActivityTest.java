/*
 * Runs the pay activity end to end: an order server on a TLS loopback records the order it
 * creates, and the payment task is set to answer "9000". The test checks the recorded order and
 * the result returned to the fragment that started payment. Login, app id and key are set before
 * the server starts, because the order is expected to carry them. The payment answer, default host
 * and TLS trust are static, so tearDown resets them for later tests.
 */
package com.obbedex.services.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.hex.GameAuthManager;
import com.obbedex.services.external.hex.PayChannel;
import com.obbedex.services.external.hex.SdkConfig;
import com.obbedex.services.external.hex.SdkManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

import stubserver.LoopbackServer;
import stubserver.OrderStandIn;

@RunWith(RobolectricTestRunner.class)
// The order stand-in speaks TLS through the JDK's own provider, which Conscrypt would displace.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PayBackendDummyActivityTest {
    private LoopbackServer server;

    /**
     * Records the arguments of onActivityResult so the test can check them after the result is
     * handed back.
     */
    public static class ResultFragment extends Fragment {
        int requestCode;
        int resultCode;
        Intent data;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    @After
    public void tearDown() {
        // Clears the static payment answer, default host and trust so later tests do not inherit
        // them.
        PayTask.answerWith(null);
        SdkConfig.setDefaultHost(null);
        OrderStandIn.restoreTrust();
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void returnsChannelResultToStartingFragment() throws Exception {
        MuMuApiImpl.setApplication(RuntimeEnvironment.getApplication());
        Field instance = SdkManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clears the static SdkManager instance through reflection, so saveSettings and
        // getInstance start from fresh A1/S1 settings.
        instance.set(null, null);
        SdkManager.saveSettings(false, "A1", "S1");
        LoginInfo login = new LoginInfo();
        login.setUid(7);
        login.setToken("t7");
        login.setGameUid("u7");
        // The order server expects this matrix token as the order's token, and the game uid u7 as
        // its user id.
        login.matrixToken = "m7";
        login.setLogin(true);
        SdkManager.getInstance().switchPriorLogin(login);
        server = LoopbackServer.startTls(OrderStandIn.serverContext());
        OrderStandIn orders = new OrderStandIn(server, "A1", "S1");
        OrderStandIn.trustStandIn();
        SdkConfig.setDefaultHost(orders.host());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ResultFragment fragment = new ResultFragment();
        // commitNow attaches the fragment at once, so it can start the pay activity in the lines
        // below.
        host.getFragmentManager().beginTransaction().add(fragment, "pay").commitNow();
        GameAuthManager.getInstance().initSdk(host, "A1", "S1");
        // The payment task answers with this string; the activity turns it into the result code 1
        // the fragment checks.
        PayTask.answerWith("9000");

        PayDummyActivity.PayDummyParams params = new PayDummyActivity.PayDummyParams();
        params.payChannel = PayChannel.ALIAPPPAY;
        params.orderId = "G7";
        // The price 600 reaches the order server as 6.0, so the amount is divided by 100 on the
        // way.
        params.price = 600;
        params.productName = "Gem";
        params.resultCodeKey = "pay_result_code";
        params.resultMsgKey = "pay_result_msg";
        params.resultChannelKey = "pay_result_channel";
        PayDummyActivity.start(fragment, 1, params);

        // The fragment's start goes through its host activity, so the host's shadow holds the
        // intent and request code used to build the pay activity.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        ActivityController<PayDummyActivity> pay = Robolectric.buildActivity(PayDummyActivity.class, started.intent).setup();
        // Polls for up to 15 s, idling the main looper, until the activity finishes after its
        // order and payment steps.
        long end = System.currentTimeMillis() + 15000;
        while (!pay.get().isFinishing()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(6.0, orders.lastOrder().price, 0.001);
        assertEquals("G7", orders.lastOrder().appOrderId);
        assertEquals("u7", orders.lastOrder().userId);
        assertEquals("m7", orders.lastOrder().token);

        ShadowActivity shadowPay = shadowOf(pay.get());
        // Robolectric does not deliver results by itself; receiveResult hands the pay activity's
        // code and intent to the host, which passes them to the fragment under request code 1.
        shadowOf(host).receiveResult(started.intent, shadowPay.getResultCode(), shadowPay.getResultIntent());
        assertEquals(1, fragment.requestCode);
        assertEquals(Activity.RESULT_OK, fragment.resultCode);
        assertEquals(1, fragment.data.getIntExtra("pay_result_code", -1));
        assertEquals(PayChannel.ALIAPPPAY, fragment.data.getSerializableExtra("pay_result_channel"));
    }
}
