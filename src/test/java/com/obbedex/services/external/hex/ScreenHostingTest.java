/*
 * Exercises the SDK's hosted screens under Robolectric: launching LaunchActivity and
 * H5LaunchActivity from a game activity, the overlay page stack and its panel window, delegate
 * state saving, the launch screen's IO worker, the WebViewEx JavaScript bridge and load-error
 * handling, web view pooling, and how ResponseCallback reacts to special answer codes. setUp
 * resets the SdkManager singleton and ResponseCallback's re-init counter by reflection, then hands
 * the application to MuMuApiImpl and ResourceUtil before building the game activity. Launches are
 * read back as intents from the game activity's shadow and built by hand, and the main looper is
 * idled explicitly so posted fragment commits, finishes and dialogs take effect before each
 * assertion.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obbedex.services.R;
import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.core.ActivityStoreModel;
import com.obbedex.services.core.GeneralLifecycleFragment;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.core.lifecycle.LaunchLifecycleView;
import com.obbedex.services.core.lifecycle.LifecycleViewProvider;
import com.obbedex.services.core.lifecycle.LifecycleViewStack;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.util.ResponseCallback;
import com.obbedex.services.view.webview.WebViewEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScreenHostingTest {
    private Application app;
    /**
     * The activity every launch starts from; its shadow records the intents that nextStarted reads
     * back.
     */
    private Activity game;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Process-wide singletons start fresh for each test's application.
        setStatic(SdkManager.class, "instance", null);
        // Zeroing the re-init counter matters for the device-error test, which expects exactly
        // three onNeedInit calls before the fourth falls through to onError.
        setStatic(ResponseCallback.class, "sReInitTimes", 0);
        MuMuApiImpl.setApplication(app);
        ResourceUtil.init(app);
        // The first argument chooses the debug setting; TrackingTest passes true to make events go
        // under its debug key, so false here keeps the release setup.
        SdkManager.saveSettings(false, "test-app", "test-key");
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Writes a static field by reflection, with a null receiver because the field is static;
     * setAccessible lets it reach private fields, and a renamed field fails the test with
     * NoSuchFieldException.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs every task due on the main looper now, so work the code under test posted rather than
     * ran inline has happened before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so the host's fragment transaction has committed; returns null when nothing sits
     * in the SDK container.
     */
    private static Fragment page(Activity activity) {
        idle();
        return activity.getFragmentManager().findFragmentById(R.id.mumu_sdk_activity_container);
    }

    /**
     * Each call removes and returns the next recorded launch, or null when there is none, so tests
     * must read launches in the order they were made.
     */
    private Intent nextStarted() {
        return shadowOf(game).getNextStartedActivity();
    }

    /**
     * The login is marked logged in, so getActiveLogin returns it until a logout or device error
     * clears it, which later tests check.
     */
    private void saveActiveLogin() {
        LoginInfo login = new LoginInfo();
        login.setUid(7);
        login.setGameUid("g7");
        login.setToken("t7");
        login.setLogin(true);
        SdkManager.getInstance().saveLogin(login);
    }

    // launchWithType opens LaunchActivity with the screen of its type, sized, and back closes it.
    @Test
    public void launchWithTypeOpensTheScreenOfItsTypeAndBackClosesIt() {
        // Type 4 is the exit dialog; type 1 further down is the login screen, the same value the
        // invalid-token test expects on its login intent.
        LaunchController.launchWithType(game, 4);
        Intent exit = nextStarted();
        assertEquals(LaunchActivity.class.getName(), exit.getComponent().getClassName());
        Activity exitHost = Robolectric.buildActivity(LaunchActivity.class, exit).setup().get();
        assertTrue(page(exitHost) instanceof ExitDialogFragment);
        View container = exitHost.findViewById(R.id.mumu_sdk_activity_container);
        // The host sizes its container to the exit dialog's width dimension rather than leaving
        // the default layout width.
        assertEquals(exitHost.getResources().getDimensionPixelOffset(R.dimen.mumu_sdk_exit_dialog_width), container.getLayoutParams().width);
        exitHost.onBackPressed();
        assertTrue(exitHost.isFinishing());

        LaunchController.launchWithType(game, 1);
        Activity loginHost = Robolectric.buildActivity(LaunchActivity.class, nextStarted()).setup().get();
        assertTrue(page(loginHost) instanceof LoginFragment);

        LaunchController.launchPrivacy(game, "<b>协议</b>");
        Activity privacyHost = Robolectric.buildActivity(LaunchActivity.class, nextStarted()).setup().get();
        assertTrue(page(privacyHost) instanceof PrivacyCancelFragment);

        // A pay launch without a logged-in user ends at once.
        LaunchController.launchPayment(game, "o1", "p1", "gem", "6.00", "", "", "s1", "r1", 1);
        Activity payHost = Robolectric.buildActivity(LaunchActivity.class, nextStarted()).setup().get();
        // The finish for a pay launch without a login happens in posted work, so the looper must
        // run before isFinishing is true.
        idle();
        assertTrue(payHost.isFinishing());
    }

    // H5Launcher.launchUrl opens the page in H5LaunchActivity; an empty address finishes it.
    @Test
    public void launchUrlShowsThePageAndAnEmptyAddressFinishes() {
        String url = "http://localhost/page.html";
        H5Launcher.launchUrl(game, url);
        Intent intent = nextStarted();
        assertEquals(H5LaunchActivity.class.getName(), intent.getComponent().getClassName());
        Activity host = Robolectric.buildActivity(H5LaunchActivity.class, intent).setup().get();
        Fragment page = page(host);
        assertTrue(page instanceof GeneralLifecycleFragment);
        WebViewEx web = findWebView(page.getView());
        // The shadow records the last loadUrl call, which shows the hosted page loaded the launch
        // address unchanged.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // An intent with a launch type but no address, which the activity handles by finishing
        // during setup.
        Intent empty = new Intent(game, H5LaunchActivity.class).putExtra("launch_type", 0);
        ActivityController<H5LaunchActivity> emptyHost = Robolectric.buildActivity(H5LaunchActivity.class, empty).setup();
        assertTrue(emptyHost.get().isFinishing());
    }

    /**
     * Depth-first search that returns the first WebViewEx in child order; a null view, a leaf of
     * another type, or a tree with none gives null.
     */
    private static WebViewEx findWebView(View view) {
        if (view instanceof WebViewEx) {
            return (WebViewEx) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebViewEx found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // LaunchLifecycleView.launch pushes pages over the game in one panel window; back pops them,
    // and popping the last one hides the window and runs the dismiss tasks.
    @Test
    public void overlayPagesShareOnePanelWindowAndBackPopsThem() {
        LifecycleViewStack stack = MuMuApiImpl.getStack();
        // Attaching posts work, so the looper is idled before pages are pushed.
        stack.attachActivity(game);
        idle();
        final List<String> dismissed = new ArrayList<>();
        stack.runOnDismiss(new Runnable() {
            @Override
            public void run() {
                dismissed.add("closed");
            }
        });
        LaunchLifecycleView.launch("http://localhost/a.html");
        // launch puts an H5ViewProvider on top of the stack; the second provider is built by hand
        // with the same URL argument key and pushed with enter.
        H5ViewProvider first = (H5ViewProvider) stack.getTop();
        H5ViewProvider second = new H5ViewProvider();
        android.os.Bundle args = new android.os.Bundle();
        args.putString(LaunchLifecycleView.PARAM_URL, "http://localhost/b.html");
        second.setArguments(args);
        stack.enter(second);

        // Both pages' root views share one parent, which is the panel window's root view.
        ViewGroup window = (ViewGroup) second.getRootView().getParent();
        assertSame(window, first.getRootView().getParent());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, ((WindowManager.LayoutParams) window.getLayoutParams()).type);
        // The covered page is INVISIBLE rather than GONE, so it keeps its layout while hidden and
        // shows again when popped.
        assertEquals(View.INVISIBLE, first.getRootView().getVisibility());

        // Back is sent to the window itself, which is how the stack receives it, not through the
        // game activity.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertSame(first, stack.getTop());
        assertEquals(View.VISIBLE, first.getRootView().getVisibility());
        // Dismiss tasks wait until the last page leaves; one pop with a page still below runs
        // none.
        assertTrue(dismissed.isEmpty());

        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(stack.getTop());
        assertEquals(View.GONE, window.getVisibility());
        // Popping the last page both hides the window and removes it from its parent, and the
        // dismiss task runs exactly once.
        assertNull(window.getParent());
        assertEquals(1, dismissed.size());
        // The stack comes from a static getter that setUp does not reset, so detaching keeps it
        // from holding this test's activity into the next test.
        stack.detachActivity(game);
    }

    /** An overlay page that notes the lifecycle calls it gets. */
    public static class NotingPage extends LifecycleViewProvider {
        /**
         * Records lifecycle callbacks in arrival order so a test can compare the whole sequence as
         * one string.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(inflater.getContext());
        }

        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onStop() {
            events.add("stop");
        }

        @Override
        public void onDestroy() {
            events.add("destroy");
        }
    }

    // Pages get the lifecycle of the activity the stack is attached to, once however often it is
    // attached, and not of one it left; that activity's close destroys the top page.
    @Test
    public void overlayPagesFollowTheActivityTheStackIsAttachedTo() {
        LifecycleViewStack stack = MuMuApiImpl.getStack();
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        stack.attachActivity(first.get());
        idle();
        // Attaching the same activity twice must not register its callbacks twice; the expected
        // single stop and destroy below prove it.
        stack.attachActivity(second.get());
        idle();
        stack.attachActivity(second.get());
        NotingPage page = new NotingPage();
        stack.enter(page);
        // The first activity closes after the stack moved on, so the page must get nothing from it
        // and still only shows its start.
        first.pause().stop().destroy();
        assertEquals("[start]", page.events.toString());
        second.pause().stop().destroy();
        assertEquals("[start, stop, destroy]", page.events.toString());
        stack.detachActivity(second.get());
    }

    // A hosted page without a provider class shows blank and its screen still runs and closes.
    @Test
    public void pageWithoutProviderClassShowsBlankAndCloses() {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        GeneralLifecycleFragment page = new GeneralLifecycleFragment();
        // An empty Bundle means no provider class is named; commitNow adds the fragment
        // synchronously so checks can follow at once.
        page.setArguments(new Bundle());
        host.get().getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // With no provider, back is not consumed, and the later destroy must still complete
        // without error.
        assertFalse(page.onBackPressed());
        host.pause().stop().destroy();
        assertTrue(host.get().isDestroyed());
    }

    /** A hosted screen whose delegate keeps its page in the saved state. */
    public static class SavingActivity extends DelegateActivity {
        @Override
        public ActivityDelegate createDelegate() {
            // The delegate writes its own key into the saved state, which the test reads back from
            // the Bundle the activity saved.
            return new ActivityDelegate(this) {
                @Override
                public void onSaveInstanceState(Bundle outState, Activity activity) {
                    outState.putString("page", "login");
                }
            };
        }
    }

    // A hosted screen's delegate saves its state when an ordinary activity is stopped.
    @Test
    public void delegateSavesTheStateOfAnOrdinaryActivity() {
        Bundle saved = new Bundle();
        // State is saved after stop, the point at which ordinary activities save it, and the
        // delegate must take part there.
        Robolectric.buildActivity(SavingActivity.class).setup().pause().stop().saveInstanceState(saved);
        assertEquals("login", saved.getString("page"));
    }

    // The launch screen's worker runs IO posts again when its activity is destroyed and created anew.
    @Test
    public void launchWorkerRunsPostsAfterItsActivityComesBack() throws Exception {
        ActivityStoreModel model = new ActivityStoreModel();
        model.onActivityCreated();
        // The first worker thread is kept so the test can check it ends after the activity is
        // destroyed.
        Thread firstWorker = model.getIOHandler().getLooper().getThread();
        model.onActivityDestroyed();
        model.onActivityCreated();
        // Gives delayed shutdown work two seconds of looper time before waiting up to five seconds
        // for the old thread to end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        firstWorker.join(5000);
        assertFalse(firstWorker.isAlive());
        CountDownLatch ran = new CountDownLatch(1);
        // After re-creation a post must reach a new live worker; the latch fails the test if
        // nothing runs within five seconds.
        model.postIO(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }

    // A page's JavaScript call reaches the bridge method of that name (alert and prompt forms),
    // and the bridge script is injected with the SDK's config.
    @Test
    public void pageCallsReachTheBridgeMethodOfTheirName() {
        WebViewEx web = new WebViewEx(game);
        final List<String> calls = new ArrayList<>();
        // A one-element array lets the anonymous delegate store the arguments it receives.
        final String[][] closeArgs = new String[1][];
        web.setDelegate(new WebViewDelegate() {
            @Override
            public void closeWindow(String... params) {
                closeArgs[0] = params;
            }

            @Override
            public void goToMessagePage() {
                calls.add("message");
            }
        });
        String url = "http://localhost/page.html";
        // The result's callback records that the page received an answer.
        JsPromptResult alertResult = new JsPromptResult(r -> calls.add("answered"));
        // The alert text is JSON naming the bridge method and its arguments in order, so arg1 and
        // arg2 arrive as "a" and "b" in closeWindow.
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, url, "{\"method\":\"closeWindow\",\"arg1\":\"a\",\"arg2\":\"b\"}", alertResult));
        assertArrayEquals(new String[]{"a", "b"}, closeArgs[0]);

        JsPromptResult promptResult = new JsPromptResult(r -> calls.add("answered"));
        // The prompt form names the method in the message address instead, here reaching
        // goToMessagePage.
        assertTrue(shadowOf(web).getWebChromeClient().onJsPrompt(web, url, "mumusdk://message", "", promptResult));
        assertTrue(calls.contains("message"));

        // Finishing the page makes the client inject the bridge script through a javascript: URL;
        // its text must carry the SDK version and no leftover template placeholder.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        String injected = shadowOf(web).getLastLoadedUrl();
        assertTrue(injected.startsWith("javascript:"));
        assertTrue(injected.contains("\"version\":\"3.2.49\""));
        assertFalse(injected.contains("sdk_config_template"));
    }

    // WebViewEx hands plain arguments to page functions as strings, offers the WebView upgrade
    // only when the page itself fails to load, and keeps plain-HTTP content out of secure pages.
    @Test
    public void pageFunctionsGetPlainArgumentsAsStringsAndOnlyPageErrorsOfferTheUpgrade() {
        WebViewEx web = new WebViewEx(game);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // The null argument is dropped, the string is quoted with its quote, backslash and newline
        // escaped, and the JSON text goes in unquoted after " , ", giving show("...\"好\"\\\n" ,
        // {"a":1}).
        web.callJs("show", null, "他说\"好\"\\\n", "{\"a\":1}");
        assertEquals("javascript:show(\"他说\\\"好\\\"\\\\\\n\" , {\"a\":1})", shadowOf(web).getLastEvaluatedJavascript());

        // Reports an old system WebView package so that a page load failure qualifies for the
        // upgrade offer.
        PackageInfo oldWebView = new PackageInfo();
        oldWebView.packageName = "com.android.webview";
        oldWebView.versionName = "50.0.1";
        ShadowWebView.setCurrentWebViewPackage(oldWebView);
        WebResourceError error = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A failed sub-resource such as an image shows no dialog; only the main-frame failure
        // below does.
        client.onReceivedError(web, new FailedRequest("http://localhost/logo.png", false), error);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        client.onReceivedError(web, new FailedRequest("http://localhost/page.html", true), error);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    // WebViewHandler builds a pooled web view when idle and preloads it only while allowed.
    @Test
    public void pooledWebViewIsNotPreloadedWhilePreloadIsDisallowed() throws Exception {
        // Preloading is switched off before the pooled view is built.
        WebViewHandler.setPreloadAllowed(false);
        WebViewHandler.WebViewCreateHandler.createWebView(game);
        // Creation is deferred until the looper is idle, so two seconds of looper time let it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The pool is private and static, so reflection reads the first pooled view before
        // release.
        Field pool = WebViewHandler.class.getDeclaredField("webViewPool");
        pool.setAccessible(true);
        WebViewEx pooled = ((List<WebViewEx>) pool.get(null)).get(0);
        WebViewHandler.release();
        // No loadDataWithBaseURL call was made on the pooled view while preload was disallowed.
        assertNull(shadowOf(pooled).getLastLoadDataWithBaseURL());
    }

    /**
     * A fixed request where only the address and main-frame flag vary, enough for onReceivedError
     * to tell a page failure from a sub-resource one.
     */
    private static class FailedRequest implements WebResourceRequest {
        private final String url;
        private final boolean mainFrame;

        FailedRequest(String url, boolean mainFrame) {
            this.url = url;
            this.mainFrame = mainFrame;
        }

        public Uri getUrl() {
            return Uri.parse(url);
        }

        public boolean isForMainFrame() {
            return mainFrame;
        }

        public boolean isRedirect() {
            return false;
        }

        public boolean hasGesture() {
            return false;
        }

        public String getMethod() {
            return "GET";
        }

        public Map<String, String> getRequestHeaders() {
            return new HashMap<>();
        }
    }

    public static class Reply extends BaseResponse {
        /**
         * Sets the code and message inherited from BaseResponse, which decide how the callback
         * treats the answer.
         */
        Reply(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public Reply() {
        }
    }

    /**
     * An inner class so it can pass the game activity to ResponseCallback; it records each outcome
     * as a string in the order it arrives.
     */
    private class Recorder extends ResponseCallback<Reply> {
        final List<String> events = new ArrayList<>();
        /**
         * The answer handleVerify returns for a 3001 code; a JSON answer stands for a completed
         * verification and an empty one for a cancelled one.
         */
        String verified;

        Recorder() {
            super(game);
        }

        @Override
        protected String handleVerify(Reply temp) {
            return verified;
        }

        @Override
        public void onSuccess(Reply result) {
            events.add("success:" + result.getCode());
        }

        @Override
        public void onError(int code, String msg) {
            events.add("error:" + msg);
        }

        @Override
        public void onNeedInit() {
            events.add("init");
        }
    }

    // A 3001 answer goes through second verification; its answer replaces the first, and a
    // cancelled verification ends in an error.
    @Test
    public void secondVerificationReplacesTheAnswer() {
        Recorder recorder = new Recorder();
        recorder.verified = "{\"code\":0,\"msg\":\"ok\"}";
        // The first 3001 answer is replaced by the parsed verification answer with code 0, giving
        // success:0; the second has no verification answer and ends in onError with the
        // cancel-confirm text.
        recorder.onFinish(new Reply(3001, "verify"));
        recorder.verified = "";
        recorder.onFinish(new Reply(3001, "verify"));
        assertEquals("success:0", recorder.events.get(0));
        assertEquals("error:" + game.getString(R.string.mumu_sdk_webview_verify_cancel_confirm), recorder.events.get(1));
    }

    // An invalid token (4001) asks to log in again; confirming logs out with 205 and opens the
    // login screen.
    @Test
    public void invalidTokenLogsOutAndOpensTheLoginScreen() {
        saveActiveLogin();
        final List<Integer> logouts = new ArrayList<>();
        // The global event callback observes the logout code sent when the user confirms.
        MuMuApiImpl.getInstance().getHandler().register(new MuMuGlobalEventCallback() {
            @Override
            public void isShowingSdkUI(boolean showing) {
            }

            @Override
            public void onLogout(int code) {
                logouts.add(code);
            }
        });
        new Recorder().onFinish(new Reply(4001, "登录已过期"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Until the dialog is confirmed, nothing is launched.
        assertNull(nextStarted());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming posts its work, so the looper runs before checking the cleared login, logout
        // code 205 and the login screen intent with launch type 1.
        idle();
        assertNull(SdkManager.getInstance().getActiveLogin());
        assertEquals(Integer.valueOf(205), logouts.get(0));
        Intent login = nextStarted();
        assertEquals(LaunchActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("launch_type", -1));
    }

    // Device errors clear the credentials and logins (1007/1008 also renew the device id) and
    // ask for a new init, at most three times.
    @Test
    public void deviceErrorsClearCredentialsAndReinitAtMostThreeTimes() {
        saveActiveLogin();
        SdkManager.getInstance().setCredentials("session", "token");
        String deviceId = SdkManager.getInstance().getDeviceId();
        Recorder recorder = new Recorder();

        // 1006 clears the credentials and the active login but keeps the device id.
        recorder.onFinish(new Reply(1006, "ci"));
        assertNull(SdkManager.getInstance().getCredentials());
        assertNull(SdkManager.getInstance().getActiveLogin());
        assertEquals(deviceId, SdkManager.getInstance().getDeviceId());

        // 1007 and 1008 each also renew the device id, so each call leaves a different id from the
        // one before.
        recorder.onFinish(new Reply(1007, "ci"));
        String renewed = SdkManager.getInstance().getDeviceId();
        assertNotEquals(deviceId, renewed);
        recorder.onFinish(new Reply(1008, "device"));
        assertNotEquals(renewed, SdkManager.getInstance().getDeviceId());

        // Three device errors already used the three re-inits, recorded as init events; this
        // fourth one gets onError with its message instead, making four events.
        recorder.onFinish(new Reply(1008, "device"));
        assertEquals(4, recorder.events.size());
        assertEquals("init", recorder.events.get(2));
        assertEquals("error:device", recorder.events.get(3));
    }
}
