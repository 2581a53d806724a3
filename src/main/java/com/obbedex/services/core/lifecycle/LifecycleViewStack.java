/*
 * Keeps a stack of LifecycleViewProvider screens shown over an activity in a panel window. Every
 * provider's view goes into one BackPressFrameLayout, which is added to the activity's
 * WindowManager when a view enters and removed when the stack empties. attachActivity must run
 * before enter. It registers a lifecycle fragment whose events, together with Back presses on the
 * root view, reach only the top provider through mCallback. Pushing stops and hides the old top,
 * popping the top restarts and shows the one below, and emptying the stack runs the queued dismiss
 * tasks once. The class also hands out one reusable WebView per attached activity.
 */
package com.obbedex.services.core.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.obbedex.services.external.hex.ActivityWatcher;
import com.obbedex.services.external.hex.DisplayCutoutHelper;
import com.obbedex.services.external.hex.ConfigUtil;
import com.obbedex.services.external.hex.SdkLog;
import com.obbedex.services.external.hex.WebViewPool;
import com.obbedex.services.external.hex.WebViewRecycler;
import com.obbedex.services.view.webview.WebViewEx;

import java.util.ArrayList;

public class LifecycleViewStack implements ActivityWatcher.RestoreCallback {
    public static final String TAG = "LifeViewStack";

    /**
     * The last element is the top, and only the top receives lifecycle events.
     */
    public final ArrayList<LifecycleViewProvider> mStack = new ArrayList<>();

    /**
     * Guarded by this object's lock when tasks are added and when closeAll drains them.
     */
    public final ArrayList<Runnable> mRunOnDismiss = new ArrayList<>();
    private Activity mGameActivity = null;
    private WebViewEx mReusedWebViewEx = null;
    private WindowManager mWindowManager = null;
    private ILifecycleStartActivity mLifecycleInstance = null;
    private BackPressFrameLayout mRootView = null;
    private final ActivityWatcher mWatcher = new ActivityWatcher(TAG);

    /**
     * Destroys the provider and removes its view, but does not restart the view below; pop does
     * that.
     */
    private void closeOne(LifecycleViewProvider target) {
        if (target == null) {
            return;
        }
        target.onDestroy();
        if (mRootView != null) {
            mRootView.removeView(target.getRootView());
        }
        mStack.remove(target);
    }

    private WindowManager.LayoutParams getParam() {
        WindowManager.LayoutParams tmp = new WindowManager.LayoutParams();
        // A full-size panel window over the activity. The activity's cutout mode is copied onto
        // these params.
        tmp.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        tmp.format = PixelFormat.RGBA_8888;
        tmp.gravity = Gravity.START;
        tmp.height = WindowManager.LayoutParams.MATCH_PARENT;
        tmp.width = WindowManager.LayoutParams.MATCH_PARENT;
        DisplayCutoutHelper.copyCutoutMode(mGameActivity, tmp);
        return tmp;
    }

    private void initLayout() {
        if (mGameActivity == null) {
            return;
        }

        // Built once per activity. attachActivity and detachActivity null both fields, so the next
        // enter rebuilds them.
        if ((mWindowManager != null) && (mRootView != null)) {
            return;
        }

        final WindowManager tmp = (WindowManager) mGameActivity.getSystemService(Context.WINDOW_SERVICE);
        // The root view's Back key events go to mCallback, so Back acts only on the top provider.
        final BackPressFrameLayout rv = new BackPressFrameLayout(mGameActivity).setCallback(mCallback);

        mWindowManager = tmp;
        mRootView = rv;
    }

    private void prepareRootView(boolean isShow) {
        if ((mRootView == null) || (mWindowManager == null)) {
            SdkLog.logErrorAll(TAG, new IllegalAccessError("fail to prepareRootView for rootView/window is null"));
            return;
        }

        // Both branches are idempotent: a root already in a window is only made visible, and one
        // already detached is only hidden.
        if (isShow) {
            mRootView.setVisibility(View.VISIBLE);
            if (mRootView.getParent() != null) {
                SdkLog.logErrorAll(TAG, "already attach,ignore this");
                return;
            }
            // A failure to add the window is logged and not rethrown, so enter still completes.
            try {
                DisplayCutoutHelper.copySystemUiVisibility(mGameActivity, mRootView);
                mWindowManager.addView(mRootView, getParam());
            } catch (WindowManager.BadTokenException e) {
                SdkLog.logErrorAll(TAG, e, "Fail to add root View ");
            } catch (Throwable e) {
                SdkLog.logErrorAll(TAG, e, "Fail to add root View ");
            }
        } else {
            mRootView.setVisibility(View.GONE);
            if (mRootView.getParent() == null) {
                SdkLog.logErrorAll(TAG, "already detach,ignore this");
                return;
            }
            try {
                if (mWindowManager != null) {
                    mWindowManager.removeView(mRootView);
                }
            } catch (Throwable e) {
                SdkLog.logErrorAll(TAG, e);
            }
        }
    }

    /**
     * Each event goes only to the top provider. Lower providers are stopped and receive nothing
     * until they become top again.
     */
    private final LifecycleFunction.SimpleCallback mCallback = new LifecycleFunction.SimpleCallback() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            SdkLog.logInfoAll(TAG, "onActivityResult", requestCode, resultCode, data);
            if (mStack.isEmpty()) {
                return;
            }
            mStack.get(mStack.size() - 1).onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public boolean onBackPressed() {
            LifecycleViewProvider top = getTop();
            SdkLog.logInfoAll(TAG, "onBackPressed", top);
            if (top == null) {
                return false;
            }
            if (top.onBackPressed()) {
                return true;
            }

            // The top declined Back, so it is popped and the event counts as consumed. With an
            // empty stack, Back falls through to the activity.
            pop(top);
            return true;
        }

        @Override
        public void onDestroy() {
            SdkLog.logInfoAll(TAG, "onDestroy");
            if (mStack.isEmpty()) {
                return;
            }
            // Only the top provider is notified here; the stack itself is left unchanged.
            mStack.get(mStack.size() - 1).onDestroy();
        }

        @Override
        public void onStart() {
            if (mStack.isEmpty()) {
                return;
            }
            mStack.get(mStack.size() - 1).onStart();
        }

        @Override
        public void onStop() {
            if (mStack.isEmpty()) {
                return;
            }
            mStack.get(mStack.size() - 1).onStop();
        }
    };

    /**
     * 从外部的环境中获取一个合适的WebViewEx，你不应该自己去释放这个WebViewEx，它会在attachActivity或detachActivity时被释放
     */
    public WebViewEx acquireWebView(Context context) {
        // With reuse turned off, every call gets a fresh view from the pool built with the
        // caller's context.
        if (ConfigUtil.shouldSkipWebViewReuse()) {
            return WebViewPool.getInstance().obtain(context);
        }

        if (mGameActivity == null) {
            SdkLog.logErrorAll(TAG, "acquireWebView when mGameActivity is null");
            return WebViewPool.getInstance().obtain(context);
        } else {
            // The cached view is handed out again only while it has no parent. Otherwise a new
            // view obtained with the game activity becomes the cached one. The context argument is
            // used only when reuse is skipped or no activity is attached.
            if (mReusedWebViewEx != null) {
                if (mReusedWebViewEx.getParent() == null) {
                    return mReusedWebViewEx;
                }
            }
        }
        mReusedWebViewEx = WebViewPool.getInstance().obtain(mGameActivity);

        return mReusedWebViewEx;
    }

    public void attachActivity(Activity ac) {
        SdkLog.logInfoAll(TAG, "attachActivity", ac, this);

        // The window belongs to the old activity, so switching activities drops every view and the
        // root view, and the old activity's events stop reaching the stack.
        if ((mGameActivity != null) && (mGameActivity != ac)) {
            // 先退出现有界面,排出windowManager
            closeAll();
            // The old activity's fragment stops forwarding to mCallback; the new activity gets its
            // own fragment below.
            LifecycleFunction.detach(mGameActivity, mCallback);
            if (mRootView != null) {
                mRootView.removeAllViews();
            }
            mRootView = null;
            mWindowManager = null;
        }

        // The cached WebView is released on every attach, even a repeat attach to the same
        // activity.
        removeWebViewCache();

        // Registering with the watcher lets onRestore call attachActivity again with the activity
        // it reports.
        mWatcher.watch(ac, this);
        mGameActivity = ac;
        mLifecycleInstance = LifecycleFunction.attach(ac, mCallback);
    }

    public void closeAll() {
        SdkLog.logInfoAll(TAG, "closeAll");
        // Providers are destroyed from bottom to top before the list is cleared.
        for (LifecycleViewProvider v : mStack) {
            v.onDestroy();
        }
        mStack.clear();

        if (mRootView != null) {
            mRootView.removeAllViews();
            // Hides the root and removes it from the window.
            prepareRootView(false);
        }

        ArrayList<Runnable> tmp = null;
        // The queue is copied and cleared under the lock, then run outside it. A task that queues
        // another through runOnDismiss therefore lands in the next dismissal, not this one.
        synchronized (this) {
            tmp = new ArrayList<>(mRunOnDismiss);
            mRunOnDismiss.clear();
        }
        for (Runnable r : tmp) {
            if (r != null) {
                r.run();
            }
        }
    }

    /**
     * 析构方法，销毁当前持有的Activity等信息
     */
    public void destroy() {
        // Acts only while an activity is attached.
        if (mGameActivity != null) {
            mWatcher.unwatch(mGameActivity);
            detachActivity(mGameActivity);
        }
    }

    public void detachActivity(Activity ac) {
        SdkLog.logInfoAll(TAG, "detachActivity", ac, this);
        // Calls for any other activity are ignored, so a late detach from a replaced activity
        // leaves the current one in place.
        if (mGameActivity == ac) {
            closeAll();
            if (mRootView != null) {
                mRootView.removeAllViews();
            }
            prepareRootView(false);
            LifecycleFunction.detach(ac, mCallback);
            mGameActivity = null;
            mRootView = null;
            mWindowManager = null;
            mLifecycleInstance = null;

            removeWebViewCache();
        }
    }

    public void enter(LifecycleViewProvider target) {
        // Must run before the checks below, because it creates the root view and window manager on
        // first use.
        initLayout();
        do {
            if (target == null) {
                SdkLog.logErrorAll(TAG,
                        "fail to enter:" + target +
                                mGameActivity +
                                mRootView +
                                mLifecycleInstance +
                                mWindowManager);
                break;
            }
            // Requires an earlier attachActivity; without it the provider is dropped with a log
            // entry.
            if (mRootView == null || mGameActivity == null || mLifecycleInstance == null || mWindowManager == null) {
                SdkLog.logErrorAll(TAG,
                        "fail to enter:" + target +
                                mGameActivity +
                                mRootView +
                                mLifecycleInstance +
                                mWindowManager);
                break;
            }

            LifecycleViewProvider top = getTop();
            if (top != null) {
                SdkLog.logInfoAll(TAG, "stop current top view", top);
                // The old top is stopped and made INVISIBLE rather than removed, so its view and
                // state survive until it is on top again.
                top.onStop();
                if (top.getRootView() != null) {
                    top.getRootView().setVisibility(View.INVISIBLE);
                }
            }

            // Attaching builds the provider's view, which is then added full-size above the
            // earlier views in the root layout.
            target.callOnAttach(this, mGameActivity, mRootView, mLifecycleInstance);
            mRootView.setVisibility(View.VISIBLE);
            mRootView.addView(target.getRootView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            mStack.add(target);
            target.onStart();

            // The window is added once the view is in place. On later pushes this only makes sure
            // the root is visible.
            prepareRootView(true);
            SdkLog.logInfoAll(TAG, "enter", target);
            return;
        } while (false);
    }

    public Activity getRootActivity() {
        return mGameActivity;
    }

    public LifecycleViewProvider getTop() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
    }

    @Override
    public void onRestore(Activity activity) {
        SdkLog.logInfoAll(TAG, "onRestore", activity, this);
        attachActivity(activity);
    }

    public void pop(LifecycleViewProvider target) {
        SdkLog.logInfoAll(TAG, "pop", target);

        // Example: with stack [A, B], pop(A) removes A but leaves B on top without restarting it.
        // pop(B) removes B and restarts A. Popping the last view runs closeAll.
        LifecycleViewProvider oldTop = getTop();
        closeOne(target);

        if (oldTop != target) {
            SdkLog.logInfoAll(TAG, "not the top-est view, do nothing.");
            return;
        }

        LifecycleViewProvider newTop = getTop();
        if (newTop == null) {
            SdkLog.logInfoAll("lifeView Stack is empty");
            // Emptying the stack hides the window and runs the dismiss tasks.
            closeAll();
            return;
        }
        SdkLog.logInfoAll(TAG, "show current top view instead");
        newTop.onStart();
        if (newTop.getRootView() != null) {
            newTop.getRootView().setVisibility(View.VISIBLE);
        }
    }

    public void removeWebViewCache() {
        WebViewRecycler.release(mReusedWebViewEx);
        mReusedWebViewEx = null;
    }

    /**
     * Unlike pop, this removes the old top without restarting the view below. enter then stops
     * that view again and places the new target above it. On an empty stack only the enter
     * happens.
     */
    public void replace(LifecycleViewProvider target) {
        SdkLog.logInfoAll(TAG, "replace", target);

        LifecycleViewProvider oldTop = getTop();
        closeOne(oldTop);
        enter(target);
    }

    /**
     * Each queued task runs once, at the next closeAll, and is then discarded.
     */
    public void runOnDismiss(Runnable run) {
        synchronized (this) {
            mRunOnDismiss.add(run);
        }
    }


}
