/*
 * Checks that ApiDispatcher fans each callback out to every registered SplashListener and keeps a
 * client feature set on a fresh instance. Some deliveries run at once and others wait for the main
 * looper, so the test counts records before and after idling it. A listener that is unregistered
 * hears nothing further.
 */
package hub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.netease.yofun.external.data.PayInfo;

import core.SplashListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** ApiDispatcher hands each callback of its delegate to every registered action. */
@RunWith(RobolectricTestRunner.class)
public class HubDispatchTest {

    @Test
    public void callbacksReachEveryRegisteredAction() {
        ApiDispatcher dispatcher = new ApiDispatcher();
        List<String> heard = new ArrayList<>();
        SplashListener first = recorder("first", heard);
        dispatcher.register(first);
        dispatcher.register(recorder("second", heard));

        // Three callbacks for two listeners make six records in all, but only two are there before
        // the main looper runs; idling it delivers the other four.
        dispatcher.onInit(0, "");
        dispatcher.onPay(9002, "cancel", new PayInfo());
        dispatcher.onLogout(202);
        assertEquals(2, heard.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, heard.size());

        heard.clear();
        // Only the first listener is removed, so onSplash reaches just "second", and it arrives
        // without idling the looper.
        dispatcher.unregister(first);
        dispatcher.onSplash();
        assertEquals("[second splash]", heard.toString());
    }

    @Test
    public void clientFeatureSetBeforeTheDelegateIsKept() {
        ApiDispatcher dispatcher = new ApiDispatcher();

        // Nothing else is set up on this dispatcher, so the value can only come back from its own
        // feature map.
        dispatcher.setClientFeature("disable_login_close", "1");

        assertEquals("1", dispatcher.clientFeature().get("disable_login_close"));
    }

    /**
     * Each record is the listener's name, the event and, where there is one, the code, such as
     * "first pay 9002", so the order and origin of deliveries can be compared as plain strings.
     */
    private static SplashListener recorder(final String name, final List<String> heard) {
        return new SplashListener() {
            @Override public void onInit(int code, String msg) { heard.add(name + " init " + code); }
            @Override public void onPay(int code, String msg, PayInfo info) { heard.add(name + " pay " + code); }
            @Override public void onLogout(int code) { heard.add(name + " logout " + code); }
            @Override public void onSplash() { heard.add(name + " splash"); }
        };
    }
}
