package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.WebVerifyCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The second-verification page: opened in the SDK's web activity, its result comes back through
 * the handler's onVerify (the page's JS "onVerify").
 */
public class VerifyUtil {
    private static final long WAIT_MINUTES = 10;

    /**
     * Opens the page and waits for its result: the new answer body, or "" when the page was
     * cancelled or closed unanswered, no answer came in time, or it was called on the main thread (it
     * cannot wait there).
     */
    public static String verify(Activity activity, String url, boolean cancelable) {
        if (activity == null || TextUtils.isEmpty(url) || Looper.myLooper() == Looper.getMainLooper()) {
            return "";
        }
        final CountDownLatch done = new CountDownLatch(1);
        final String[] result = {""};
        MuMuApiImpl.getInstance().getHandler().register(new WebVerifyCallback() {
            @Override
            public void onSuccess(String message) {
                result[0] = message == null ? "" : message;
                done.countDown();
            }

            @Override
            public void onCancel() {
                done.countDown();
            }
        });
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(activity, "com.obbedex.services.activity.H5LaunchActivity"));
        intent.putExtra("launch_type", 0);
        intent.putExtra("url", url);
        intent.putExtra("cancelable", cancelable);
        Application application = activity.getApplication();
        PageWatcher watcher = new PageWatcher(url, done);
        application.registerActivityLifecycleCallbacks(watcher);
        activity.startActivity(intent);
        try {
            done.await(WAIT_MINUTES, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            application.unregisterActivityLifecycleCallbacks(watcher);
        }
        return result[0];
    }

    /**
     * The page closed without an answer reports the verification cancelled, once.
     */
    private static class PageWatcher extends ActivityWatcher {
        private final String url;
        private final CountDownLatch done;

        PageWatcher(String url, CountDownLatch done) {
            super("VerifyUtil");
            this.url = url;
            this.done = done;
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            super.onActivityDestroyed(activity);
            if (activity.isFinishing() && done.getCount() > 0 && url.equals(activity.getIntent().getStringExtra("url"))) {
                MuMuApiImpl.getInstance().getHandler().onVerify(false, "");
            }
        }
    }
}
