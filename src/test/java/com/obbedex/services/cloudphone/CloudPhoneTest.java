/*
 * Tests CloudPhoneManager and CloudPhoneChannel under Robolectric, with a CloudGaming service
 * bound in place of the host app. Each test starts and ends with both singletons destroyed and
 * CloudGaming.setAnswering(true) restored, so no pending request or binding carries over between
 * tests. bindHost must run before any send so that the channel is bound. The tests check four
 * things: a response is matched to its request by trace id and delivered on the main looper; a
 * message with no pending callback goes to the handler registered for its URI; an unanswered
 * request times out after 30 seconds or on destroy; an uninitialized manager reports an error.
 */
package com.obbedex.services.cloudphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.baidu.cloud.service.CloudGaming;
import com.obbedex.services.cloudphone.protocol.CloudPhoneMsg;
import com.obbedex.services.cloudphone.protocol.CloudPhoneRespCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudPhoneTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Records what a request's callback receives. */
    static class Recorder implements CloudPhoneRespCallback {
        /**
         * Each callback appends one string, so a test checks the whole sequence with one assert on
         * toString, for example "[resp:<traceId>:true]".
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onRespMsgReceived(CloudPhoneMsg msg) {
            // The boolean records whether the response arrived on the main looper.
            events.add("resp:" + msg.traceId + ":" + (Looper.myLooper() == Looper.getMainLooper()));
        }

        @Override
        public void onTimeout() {
            events.add("timeout");
        }

        @Override
        public void onError(String message) {
            events.add("error:" + message);
        }
    }

    /**
     * The same method runs before and after each test. Destroying first clears anything left by a
     * test that failed midway, and setAnswering(true) undoes the tests that turn answering off.
     */
    @Before
    @After
    public void tearDown() {
        CloudPhoneManager.getInstance().destroy();
        CloudPhoneChannel.getInstance().destroy();
        CloudGaming.setAnswering(true);
    }

    private void bindHost() {
        ComponentName host = new ComponentName("com.baidu.cloud.service", "com.baidu.cloud.service.CloudGaming");
        CloudGaming service = Robolectric.setupService(CloudGaming.class);
        // Robolectric's shadow routes bindService for this component to the service's own binder,
        // so init can bind without the host app being installed.
        shadowOf(app).setComponentNameAndServiceForBindService(host, service.onBind(null));
        CloudPhoneManager.getInstance().init(app);
        CloudPhoneChannel.getInstance().init(app);
        // The connection callback is posted to the main looper, so isBound only turns true after
        // this idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutHostAppChannelStaysUnbound() {
        // Declaring the action unbindable makes bindService fail, so init leaves the channel
        // unbound.
        shadowOf(app).declareActionUnbindable("baidu.cloud.gaming");
        CloudPhoneChannel.getInstance().init(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CloudPhoneChannel.getInstance().isBound());
    }

    @Test
    public void requestGetsItsResponseByTraceIdOnMainThread() {
        bindHost();
        assertTrue(CloudPhoneChannel.getInstance().isBound());
        Recorder rec = new Recorder();
        String traceId = CloudPhoneManager.getInstance()
                .sendMessageWithCallback("/cloud_phone/ping", "GET", "ping", new JSONObject(), rec);
        // The response is posted to the main looper, and the recorder sees nothing until the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[resp:" + traceId + ":true]", rec.events.toString());
    }

    @Test
    public void messageWithoutPendingCallbackGoesToHandlerOfItsUri() {
        bindHost();
        List<String> got = new ArrayList<>();
        CloudPhoneManager.getInstance().registerRespHandler("/cloud_phone/pay/result",
                msg -> got.add(msg.uri + ":" + msg.data.optInt("pay_code")));
        // setPayCode chooses the pay_code that the service puts in its result, here 1, which the
        // handler records.
        CloudGaming.setPayCode(1);
        // No callback is pending for this send, so the service's reply under
        // /cloud_phone/pay/result can only reach the handler registered for that URI.
        CloudPhoneManager.getInstance().sendMessageWithoutCallback("/cloud_phone/pay", "POST", "pay", new JSONObject());
        shadowOf(Looper.getMainLooper()).idle();
        // Set back to 3 before the assert, because tearDown does not reset the pay code for later
        // tests.
        CloudGaming.setPayCode(3);
        assertEquals("[/cloud_phone/pay/result:1]", got.toString());
    }

    @Test
    public void unansweredRequestTimesOutAfterThirtySeconds() {
        bindHost();
        CloudGaming.setAnswering(false);
        Recorder rec = new Recorder();
        CloudPhoneManager.getInstance().sendMessageWithCallback("/cloud_phone/ping", "GET", "ping", null, rec);
        // 29 seconds of looper time pass with no event, and the 30th second fires the timeout, so
        // the limit is checked to the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertTrue(rec.events.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[timeout]", rec.events.toString());
    }

    @Test
    public void destroyOffTheMainThreadTimesOutPendingRequests() throws Exception {
        bindHost();
        CloudGaming.setAnswering(false);
        Recorder rec = new Recorder();
        CloudPhoneManager.getInstance().sendMessageWithCallback("/cloud_phone/ping", "GET", "ping", null, rec);
        // destroy runs on another thread. After join, the main looper is idled so that anything
        // destroy posted there runs before the check.
        Thread worker = new Thread(() -> CloudPhoneManager.getInstance().destroy());
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[timeout]", rec.events.toString());
    }

    @Test
    public void beforeInitCallerGetsNotInitialized() throws Exception {
        // The private constructor gives a manager that init never touched, separate from the
        // singleton that the other tests initialize.
        Constructor<CloudPhoneManager> ctor = CloudPhoneManager.class.getDeclaredConstructor();
        ctor.setAccessible(true);
        Recorder rec = new Recorder();
        // Without init, no trace id is returned, and the callback gets "not initialized" at once,
        // with no looper idle.
        assertNull(ctor.newInstance().sendMessageWithCallback("/x", "GET", "a", null, rec));
        assertEquals("[error:not initialized]", rec.events.toString());
    }
}
