/*
 * Keeps a small static pool of WebViewEx instances so that a page can open in a view that is
 * already built and, when allowed, already warmed by a load. scheduleCreate posts a delayed task
 * that, with an empty pool and low memory use, registers a WebViewCreateHandler; on an idle pass
 * that handler calls createWebView, which pools one view and may ask for a preload.
 * schedulePreload posts a task in the same way that registers a WebViewPreloadHandler, which loads
 * a URL or a blank page into the first pooled view. Posts are tagged with the tokens 11, 12 and 13
 * so that each step can cancel its own pending post. release destroys the pooled views and resets
 * state, and destroy also stops scheduleCreate from working again.
 */
package com.obbedex.services.external.hex;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.view.ViewGroup;

import com.obbedex.services.view.webview.WebViewEx;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class WebViewHandler {

    /**
     * Every delayed task runs on the main looper, so inside those tasks Looper.myQueue() is the
     * main queue and the idle handlers run on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * addInstance adds only while the size is 0 or 1, so the pool holds at most two views.
     */
    private static final ArrayList<WebViewEx> webViewPool = new ArrayList<>();

    private static WebViewCreateHandler createHandler = null;

    private static WebViewPreloadHandler preloadHandler = null;

    private static boolean creating = false;

    private static long lastPreloadTime = 0L;

    /**
     * Set only by destroy and never cleared, so after destroy scheduleCreate returns at once.
     */
    private static boolean destroyed = false;

    private static boolean preloadAllowed = false;

    public static void scheduleCreate(Context context, long delay) {
        SdkLog.logWarnAll("WebViewHandler", "init " + context + " " + webViewPool.size());
        if (destroyed) return;
        if (!webViewPool.isEmpty()) return;
        // The postDelayed overload that takes a token exists only from API 28, so older versions
        // return without creating a view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
        // Small int tokens box to the same cached Integer object each time, so these calls match
        // what was posted. Cancelling the pending task, the pending create post and the idle
        // handler keeps only the newest request and its delay.
        mainHandler.removeCallbacksAndMessages(11);
        mainHandler.removeCallbacksAndMessages(13);
        if (createHandler != null) {
            Looper.myQueue().removeIdleHandler(createHandler);
            createHandler = null;
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Pool and memory are checked again when the task runs, because a view may
                    // have been pooled or memory used up during the delay.
                    if (webViewPool.isEmpty() && isMemoryAvailable(context)) {
                        mainHandler.removeCallbacksAndMessages(13);
                        if (createHandler != null) {
                            Looper.myQueue().removeIdleHandler(createHandler);
                        }
                        WebViewCreateHandler webViewCreateHandler = new WebViewCreateHandler(context);
                        SdkLog.logWarnAll("WebViewHandler", "prepare create WebViewEx " + context);
                        Looper.myQueue().addIdleHandler(webViewCreateHandler);
                        createHandler = webViewCreateHandler;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 11, delay);
    }

    /**
     * Preload needs setPreloadAllowed(true) and a pooled view, and is throttled to once per
     * 100000 ms. A lastPreloadTime of 0 means no preload has happened yet. The work is posted
     * after 1000 ms and then runs on the next idle pass.
     */
    public static void schedulePreload(Context context, String url) {
        SdkLog.logWarnAll("WebViewHandler", "preload " + context + " " + webViewPool.size() + " ;url = " + url);
        long currentTime = System.currentTimeMillis();
        // Example: with lastPreloadTime at 50000 and the current time at 120000, the gap is 70000,
        // which is under 100000, so this call returns.
        if (!preloadAllowed || webViewPool.isEmpty() || (lastPreloadTime != 0L && currentTime - lastPreloadTime < 100000L)) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
        // Only the pending preload post is cancelled; a pending create stays queued.
        mainHandler.removeCallbacksAndMessages(12);
        if (preloadHandler != null) {
            Looper.myQueue().removeIdleHandler(preloadHandler);
            preloadHandler = null;
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (webViewPool.isEmpty() || !isMemoryAvailable(context)) {
                        return;
                    }
                    if (preloadHandler != null) {
                        Looper.myQueue().removeIdleHandler(preloadHandler);
                    }
                    WebViewPreloadHandler webViewPreloadHandler = new WebViewPreloadHandler(context, url);
                    SdkLog.logWarnAll("WebViewHandler", "prepare preload WebViewEx url = " + url + " " + context);
                    Looper.myQueue().addIdleHandler(webViewPreloadHandler);
                    preloadHandler = webViewPreloadHandler;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 12, 1000L);
    }

    /**
     * Add WebViewEx instance into pool
     *
     * @param webView WebViewEx instance
     */
    private static void addInstance(WebViewEx webView) {
        // Null and duplicate views are ignored.
        if (webView != null && webViewPool.size() <= 1 && !webViewPool.contains(webView)) {
            SdkLog.logWarnAll("WebViewHandler", "addWebViewExInstance: " + webView);
            webViewPool.add(webView);
        }
    }

    /**
     * Set allowed webView preload
     *
     * @param allowed allowed or not
     */
    public static void setPreloadAllowed(boolean allowed) {
        SdkLog.logWarnAll("WebViewHandler", "setAllowWebViewPreload: " + allowed);
        preloadAllowed = allowed;
    }

    /**
     * Check if current app has enough memory to create WebViewEx instance
     *
     * @param context Context
     * @return Result
     */
    public static boolean isMemoryAvailable(Context context) {
        if (context != null) {
            try {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(mi);
                // The system low-memory flag wins over the ratio check below.
                if (mi.lowMemory) {
                    return false;
                }
                // Example: with 4000 MB total and 3000 MB available, usage is 0.25, which is not
                // above 0.3, so the result is true; with 2000 MB available, usage is 0.5 and the
                // result is false. A null context or any exception gives false.
                double memoryUsage = (double) (mi.totalMem - mi.availMem) / mi.totalMem;
                SdkLog.logWarnAll("WebViewHandler", "memoryUsage = " + memoryUsage);
                return !(memoryUsage > 0.3D);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Obtain WebViewEx instance
     *
     * @param context Context
     * @param poll    Is poll or not
     * @return WebViewEx instance
     */
    private static WebViewEx obtainWebView(Context context, boolean poll) {
        // With an empty pool a new full-size view is built, and it is pooled only when poll is
        // false. With a pooled view, poll takes the first one out of the pool; otherwise it is
        // returned and stays pooled. The result is null when the pool is empty and context is
        // null, or when building the view throws.
        try {
            if (webViewPool.isEmpty()) {
                if (context == null) return null;
                WebViewEx webViewEx = new WebViewEx(context);
                webViewEx.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (!poll) {
                    addInstance(webViewEx);
                }
                return webViewEx;
            } else if (poll) {
                return webViewPool.remove(0);
            } else {
                return webViewPool.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Release resource
     */
    public static void release() {
        try {
            if (createHandler != null) {
                Looper.myQueue().removeIdleHandler(createHandler);
                createHandler = null;
            }
            if (preloadHandler != null) {
                Looper.myQueue().removeIdleHandler(preloadHandler);
                preloadHandler = null;
            }
            // A null token removes every pending create, preload and createWebView post at once.
            mainHandler.removeCallbacksAndMessages(null);
            // Each view is stopped, cleared and destroyed, and the list is emptied after the loop
            // so that a destroyed view is never handed out again.
            for (WebViewEx webViewEx : webViewPool) {
                webViewEx.stopLoading();
                webViewEx.clearHistory();
                webViewEx.removeAllViews();
                webViewEx.destroy();
            }
            webViewPool.clear();
            creating = false;
            // Resetting this lets the next preload run without waiting out the 100000 ms throttle.
            lastPreloadTime = 0L;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Destroy resource
     */
    public static void destroy() {
        // Unlike release, this leaves destroyed set for good, so no later scheduleCreate builds a
        // view.
        release();
        destroyed = true;
    }

    public static class WebViewPreloadHandler implements MessageQueue.IdleHandler {

        /**
         * Held weakly so that a pending handler does not keep the context reachable. Once the
         * context is collected, isMemoryAvailable gets null and returns false, and the preload is
         * skipped.
         */
        private final WeakReference<Context> contextRef;

        private final String url;

        public WebViewPreloadHandler(Context context, String url) {
            this.contextRef = new WeakReference<>(context);
            this.url = url;
        }

        @Override
        public boolean queueIdle() {
            try {
                Context context = contextRef.get();
                if ((isMemoryAvailable(context) && !webViewPool.isEmpty())) {
                    WebViewEx webViewEx = webViewPool.get(0);
                    // A view that already has back history is left alone, so only a view that has
                    // not navigated gets the preload load. A null or empty url loads an empty HTML
                    // document instead.
                    if (webViewEx != null && !webViewEx.canGoBack()) {
                        SdkLog.logWarnAll("WebViewHandler", "invoke preload WebViewEx " + url + " " + context);
                        if (url != null && !url.isEmpty()) {
                            webViewEx.loadUrl(url);
                        } else {
                            webViewEx.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                        }
                        // The throttle clock advances only when a load was actually issued.
                        lastPreloadTime = System.currentTimeMillis();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning false removes this handler from the queue after its single run.
            return false;
        }
    }

    public static class WebViewCreateHandler implements MessageQueue.IdleHandler {

        private final WeakReference<Context> contextRef;

        public WebViewCreateHandler(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        /**
         * Builds a view only when it has a context, the pool is empty, creating is false and
         * memory use is low, so an extra call finds the pool filled and does nothing. A preload
         * with no URL follows only for a context that is not an Application, and it still needs
         * preloading to be allowed.
         */
        public static void createWebView(Context context) {
            try {
                if (context != null && webViewPool.isEmpty() && !creating && WebViewHandler.isMemoryAvailable(context)) {
                    SdkLog.logWarnAll("WebViewHandler", "invoke create WebViewEx");
                    WebViewEx avail = obtainWebView(context, false);
                    if (avail != null && !(context instanceof Application)) {
                        WebViewHandler.schedulePreload(context, null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean queueIdle() {
            try {
                final Context context = this.contextRef.get();
                // Cancels an earlier pending create post so that only one call to createWebView
                // stays queued.
                mainHandler.removeCallbacksAndMessages(13);
                // From API 28 creation is moved into a separate main-thread message tagged 13 so
                // it can be cancelled; on older versions the token overload is missing and
                // creation runs right here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            WebViewCreateHandler.createWebView(context);
                        }
                    }, 13, 0L);
                } else {
                    WebViewCreateHandler.createWebView(context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning false makes this a one-shot idle handler.
            return false;
        }
    }
}
