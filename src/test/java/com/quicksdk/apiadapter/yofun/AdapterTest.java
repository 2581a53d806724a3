/*
 * Drives the yofun adapter under Robolectric as the QuickSDK host would, and checks what comes
 * back. setUp builds a splash activity and registers login, pay and switch-account notifiers on
 * the QuickSDK singleton. Each notifier appends a short line to the shared heard list. The tests
 * call UserAdapter, the factory's adapters, Api or OrientationUtil. They then compare heard, or
 * the values a callback received, with the expected text.
 */
package com.quicksdk.apiadapter.yofun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.ViewGroup;

import com.quicksdk.QuickSDK;
import com.quicksdk.QuickSdkSplashActivity;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.net.Connect;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.netease.yofun.external.Api;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The adapter calls that run without the hub server, called as the QuickSDK host calls them. */
@RunWith(RobolectricTestRunner.class)
public class AdapterTest {
    private final AdapterFactory factory = new AdapterFactory();
    /**
     * JUnit makes a new instance for each test, so every test starts with an empty list.
     */
    private final List<String> heard = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        // The notifiers are registered again for each test so that the QuickSDK singleton writes
        // into this instance's list, not into the list of an earlier test.
        activity = Robolectric.buildActivity(QuickSdkSplashActivity.class).setup().get();
        QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
            @Override public void onSuccess(UserInfo userInfo) { heard.add("login " + userInfo.getUID()); }
            @Override public void onFailed(String message, String trace) { heard.add("login failed " + message); }
            @Override public void onCancel() { heard.add("login cancel"); }
        }).setPayNotifier(new PayNotifier() {
            @Override public void onSuccess(String sdkOrderID, String cpOrderID, String extras) { heard.add("paid " + cpOrderID); }
            @Override public void onFailed(String cpOrderID, String message, String trace) { heard.add("pay failed " + message); }
            @Override public void onCancel(String cpOrderID) { heard.add("pay cancel " + cpOrderID); }
        }).setSwitchAccountNotifier(new SwitchAccountNotifier() {
            @Override public void onSuccess(UserInfo userInfo) { heard.add("switched " + userInfo.getUID()); }
            @Override public void onFailed(String message, String trace) { heard.add("switch failed " + message); }
            @Override public void onCancel() { heard.add("switch cancel"); }
        });
    }

    // Offered to the channel only: a switched account goes through QuickSDK's check to the switch notifier.
    @Test
    public void switchAccountOutcomesReachTheSwitchNotifier() {
        UserAdapter.getInstance().switchAccountSuccessed(activity, "u2", "Bob", "tok2");
        // The expected text has nothing after "switch failed", so the null reason should reach the
        // notifier as an empty message.
        UserAdapter.getInstance().switchAccountFailed(null);
        UserAdapter.getInstance().switchAccountCanceled();
        assertEquals("[switched u2, switch failed , switch cancel]", heard.toString());
    }

    // Offered to a host only: the channel logo covers the activity, then goes and hands on.
    @Test
    public void channelLogoShowsThenRunsItsCompletion() {
        final List<String> done = new ArrayList<>();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The children are counted first so that the checks hold whatever the splash layout
        // already contains.
        int before = content.getChildCount();
        Api.getInstance().displayChannelLogo(activity, 1, () -> done.add("done"));
        assertEquals(before + 1, content.getChildCount());
        // Posted and delayed main-looper tasks run only when the looper is idled here. Two seconds
        // lets the logo's timed removal and the completion run before the asserts.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(before, content.getChildCount());
        assertEquals("[done]", done.toString());
    }

    @Test
    public void realNameQueryAnswersForTheLoggedInUser() throws Exception {
        // A login is needed first so that query 105 has a user to answer for. The heard check
        // confirms the login notifier fired exactly once.
        UserAdapter.getInstance().loginSuccessed(activity, "u1", "Ann", "tok");
        assertEquals("[login u1]", heard.toString());

        final List<Object> answers = new ArrayList<>();
        // The answer is delivered before this call returns, because the next line reads
        // answers.get(0) at once.
        factory.adtExtend().callFunctionWithParamsCallBack(activity, 105, answers::add);

        JSONObject answer = (JSONObject) answers.get(0);
        assertEquals("u1", answer.getString("uid"));
        // 18 is expected even though loginSuccessed was given no age. The user info then carries
        // the same answer as the strings "1" and "18".
        assertEquals(18, answer.getInt("age"));
        assertTrue(answer.getBoolean("realName"));
        UserInfo user = factory.adtUser().getUserInfo(activity);
        assertEquals("1", user.getRealName());
        assertEquals("18", user.getAge());
    }

    // A verified player whose age QuickSDK leaves empty still reaches the game's login notifier.
    @Test
    public void verifiedLoginWithoutAgeReachesTheGame() throws Exception {
        // Makes Connect report a verified player with an empty age. The finally block restores
        // null, null so that later tests get the default answer even if the login throws.
        Connect.getInstance().answerRealName("1", "");
        try {
            UserAdapter.getInstance().loginSuccessed(activity, "u3", "Cy", "tok3");
        } finally {
            Connect.getInstance().answerRealName(null, null);
        }
        assertEquals("[login u3]", heard.toString());

        final List<Object> answers = new ArrayList<>();
        factory.adtExtend().callFunctionWithParamsCallBack(activity, 105, answers::add);
        JSONObject answer = (JSONObject) answers.get(0);
        assertTrue(answer.getBoolean("realName"));
        // The empty age comes back as 0, while realName stays true.
        assertEquals(0, answer.getInt("age"));
    }

    @Test
    public void realNameQueryWithoutUserAnswersNothing() {
        // With no user logged in, query 105 never calls back (not even with null), and getUserInfo
        // returns null.
        UserAdapter.getInstance().logoutSuccessed();
        final List<Object> answers = new ArrayList<>();

        factory.adtExtend().callFunctionWithParamsCallBack(activity, 105, answers::add);

        assertTrue(answers.isEmpty());
        assertNull(factory.adtUser().getUserInfo(activity));
    }

    @Test
    public void onlyRealNameAndSplashAreSupported() {
        assertTrue(factory.adtExtend().isFunctionSupported(105));
        assertTrue(factory.adtExtend().isFunctionSupported(120));
        // 101 stands for any id other than 105 and 120.
        assertFalse(factory.adtExtend().isFunctionSupported(101));
    }

    @Test
    public void orientationTogglesBetweenPortraitAndLandscape() {
        // On a fresh activity, apply requests sensor landscape. toggle changes only the stored
        // choice, so apply must run again before the activity sees portrait.
        OrientationUtil.applyOrientation(activity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());

        OrientationUtil.toggleOrientation(activity);
        OrientationUtil.applyOrientation(activity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());

        OrientationUtil.toggleOrientation(activity);
        // getOrientation reads the toggled choice without apply: it flips back to landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, OrientationUtil.getOrientation(activity));
    }

    @Test
    public void payWithoutOrderInfoFails() {
        // A null order makes pay fail at once through the pay notifier; the callback URL and the
        // null role play no part in the expected outcome.
        factory.adtPay().pay(activity, "q1", "http://callback", null, null);

        assertEquals("[pay failed 没有订单信息]", heard.toString());
    }
}
