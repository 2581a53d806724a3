package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.MuMuLoginInfo;

/**
 * Controller of one SDK activity: gives the activity a fragment container, registers itself with
 * ActivityRecordManager so its fragments find it, navigates between the fragments and reports the
 * login and pay results to MuMuApiImpl's handler.
 */
public abstract class ActivityApi extends ActivityDelegate {
    public static final int MODE_PANEL = 1;
    public static final int MODE_SETTINGS = 2;
    public static final int MODE_WEB = 3;
    /**
     * Code of the login result sent when the user leaves the login screens.
     */
    public static final int LOGIN_CANCEL = 1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected boolean created = false;
    private FrameLayout rootView;
    private FrameLayout container;
    private int containerId;
    private boolean busy = false;
    private boolean finishing = false;
    private int mode = 0;
    private PayData payData;
    private int payType = 1;
    private PayResultStatus payStatus;

    public ActivityApi(Activity activity) {
        super(activity);
    }

    public abstract void handleIntent(Intent intent, Activity activity);

    public void onLaunched(Intent intent, Activity activity) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        super.onCreate(savedInstanceState, activity);
        ActivityRecordManager.getInstance().register(this);
        rootView = new FrameLayout(activity) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // Touches are swallowed while a page change is settling.
                return busy || super.onInterceptTouchEvent(ev);
            }
        };
        container = new FrameLayout(activity);
        containerId = ResourceUtil.getResourceId("id", "mumu_sdk_activity_container");
        container.setId(containerId);
        rootView.addView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        activity.setContentView(rootView);
        created = true;
        Intent intent = activity.getIntent();
        // A recreated activity gets its fragments back from the FragmentManager.
        if (savedInstanceState == null && intent != null) {
            handleIntent(intent, activity);
        }
        onLaunched(intent, activity);
    }

    @Override
    public void onNewIntent(Intent intent, Activity activity) {
        activity.setIntent(intent);
        handleIntent(intent, activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        ActivityRecordManager.getInstance().unregister(this);
        created = false;
    }

    /**
     * The top fragment handles back first when it is a FragmentBackHandler; otherwise the page
     * stack goes back one page, and the activity closes from the first page.
     */
    @Override
    public boolean onBackPressed(Activity activity) {
        Fragment top = activity.getFragmentManager().findFragmentById(containerId);
        if (top instanceof FragmentBackHandler && ((FragmentBackHandler) top).onBackPressed()) {
            return true;
        }
        goBack(activity);
        return true;
    }

    /**
     * Called by DelegateActivity.finish and by callers that want the activity closed: the first
     * call finishes the activity without a transition, the nested one lets the finish through.
     */
    @Override
    public boolean finish(Activity activity) {
        if (finishing || activity == null) {
            return false;
        }
        finishing = true;
        activity.finish();
        activity.overridePendingTransition(0, 0);
        return true;
    }

    public void close(Activity activity) {
        finish(activity);
    }

    public void closeSession(Activity activity) {
        close(activity);
    }

    public void finishActivity(Activity activity) {
        close(activity);
    }

    // ---- pages ----

    private void commit(Fragment fragment, boolean replace, boolean addToBackStack, String tag, Activity activity) {
        if (fragment == null || activity == null || activity.isFinishing()) {
            return;
        }
        try {
            FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
            if (replace) {
                transaction.replace(containerId, fragment, tag);
            } else {
                transaction.add(containerId, fragment, tag);
            }
            if (addToBackStack) {
                transaction.addToBackStack(tag);
            }
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            SdkLog.logException(e);
        }
    }

    /**
     * Replaces the current page; the page is not put on the back stack.
     */
    public void showFragment(Fragment fragment, Activity activity) {
        showFragment(fragment, false, null, activity);
    }

    public void showFragment(Fragment fragment, boolean addToBackStack, Activity activity) {
        showFragment(fragment, addToBackStack, null, activity);
    }

    public void showFragment(Fragment fragment, boolean addToBackStack, String tag, Activity activity) {
        commit(fragment, true, addToBackStack, tag, activity);
    }

    public void show(Fragment fragment, Activity activity) {
        showFragment(fragment, activity);
    }

    public void showPage(Fragment fragment, Activity activity) {
        showFragment(fragment, activity);
    }

    public void switchFragment(Fragment fragment, boolean addToBackStack, Activity activity) {
        showFragment(fragment, addToBackStack, activity);
    }

    /**
     * Puts a page on the back stack; isReplace replaces the current page, otherwise the new page
     * is laid over it.
     */
    public void entry(Fragment fragment, boolean isReplace, String tag, Activity activity) {
        commit(fragment, isReplace, true, tag, activity);
    }

    public void entry(Fragment fragment, Activity activity) {
        entry(fragment, true, null, activity);
    }

    public void entry(Fragment fragment, boolean isReplace, Activity activity) {
        entry(fragment, isReplace, null, activity);
    }

    public void pushFragment(Fragment fragment, Activity activity) {
        entry(fragment, activity);
    }

    public void pushFragment(Fragment fragment, boolean isReplace, String tag, Activity activity) {
        entry(fragment, isReplace, tag, activity);
    }

    public void addFragment(Fragment fragment, Activity activity) {
        entry(fragment, false, null, activity);
    }

    /**
     * The current page leaves the back stack and the new one takes its place.
     */
    public void entryWhenBack(Fragment fragment, Activity activity) {
        FragmentManager manager = activity.getFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStackImmediate();
        }
        entry(fragment, activity);
    }

    /**
     * Opens a page of this package by its class name, tagged with that name.
     */
    public void openFragment(String name, Activity activity) {
        try {
            String className = name.indexOf('.') < 0 ? ActivityApi.class.getPackage().getName() + "." + name : name;
            entry((Fragment) Class.forName(className).newInstance(), true, name, activity);
        } catch (Throwable e) {
            SdkLog.logException(e);
        }
    }

    public void closeFragment(String tag, Activity activity) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            activity.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    public void goBack(Activity activity) {
        FragmentManager manager = activity.getFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStackImmediate();
            return;
        }
        close(activity);
    }

    /**
     * Pops back to the page entered with tag, leaving that page on top.
     */
    public void popTo(String tag, Activity activity) {
        activity.getFragmentManager().popBackStackImmediate(tag, 0);
    }

    /**
     * Pops the page entered with tag and every page above it; a null tag empties the back stack.
     */
    public void clearStack(String tag, Activity activity) {
        activity.getFragmentManager().popBackStackImmediate(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public View getRootView() {
        return rootView;
    }

    // ---- window ----

    public void setDialogSize(int width, int height, Activity activity) {
        setDialogSize(width, height, false, false, activity);
    }

    /**
     * fitScreen shrinks the page to the screen; dimBehind darkens the game around it.
     */
    public void setDialogSize(int width, int height, boolean fitScreen, boolean dimBehind, Activity activity) {
        if (container == null) {
            return;
        }
        if (fitScreen) {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            width = Math.min(width, metrics.widthPixels);
            height = Math.min(height, metrics.heightPixels);
        }
        container.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
        rootView.setBackgroundColor(dimBehind ? 0x99000000 : 0);
    }

    public void resizeContainer(int width, int height, Activity activity) {
        setDialogSize(width, height, activity);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setBusy(boolean busy, int millis) {
        this.busy = busy;
        if (busy && millis > 0) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityApi.this.busy = false;
                }
            }, millis);
        }
    }

    public void setActive(boolean active, Activity activity) {
        MuMuApiImpl.getInstance().getHandler().onIsShowingSdkPage(active);
    }

    public void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void runOnActivity(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void runAsync(Runnable runnable) {
        ThreadPool.execute(runnable);
    }

    // ---- results ----

    public void onLoginSuccess(MuMuLoginInfo info, Activity activity) {
        MuMuApiImpl.getInstance().getHandler().onLogin(info);
        close(activity);
    }

    public void finishWithMessage(String message, Activity activity) {
        MuMuLoginInfo info = new MuMuLoginInfo();
        info.setCode(LOGIN_CANCEL);
        info.setMsg(message);
        MuMuApiImpl.getInstance().getHandler().onLogin(info);
        close(activity);
    }

    public void retLoginCancel(String message, Activity activity) {
        finishWithMessage(message, activity);
    }

    public void setOrder(PayData payData) {
        this.payData = payData;
    }

    public PayData getPayData() {
        return payData;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayStatus(PayResultStatus status) {
        this.payStatus = status;
    }

    /**
     * Reports the pay result to the game, then closes the activity when close is set.
     */
    public void showResult(PayResult result, boolean close, Activity activity) {
        MuMuApiImpl.getInstance().getHandler().onPay(result.getCode());
        if (close) {
            close(activity);
        }
    }

    public void closePay(PayResult result, Activity activity) {
        showResult(result, true, activity);
    }

    public void finishWithResult(PayResult result, Activity activity) {
        closePay(result, activity);
    }

    public void finishPay(PayResult result, Activity activity) {
        closePay(result, activity);
    }

    public void handleBack(PayResult result, Activity activity) {
        closePay(result, activity);
    }

    /**
     * Once a pay status is known, closing reports it; returns whether the activity was closed.
     */
    public boolean checkPayStatusOnClose(Activity activity) {
        if (payStatus == null) {
            return false;
        }
        closePay(PayResult.valueOf(payStatus.name()), activity);
        return true;
    }
}
