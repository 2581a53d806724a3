/*
 * Shows a draggable floating ball as a panel sub-window over the current activity, and keeps one
 * such ball alive when its activity is recreated. The singleton manager listens to activity
 * lifecycle callbacks: saving state sets a NEED_RESTORE flag for the ball's own activity, creation
 * with that flag re-shows the ball after 400 ms, and destroying the owning activity releases it.
 * showBall creates or reuses the FloatingBall, then requests web tokens, syncs their cookies per
 * domain, and only after that fetches a popup config that updates the ball and may open a page.
 * Inside FloatingBall, a DOWN arms a 1 s long press that locks or unlocks the ball, moves past the
 * touch slop drag the window and show a hide icon, and an UP docks an unlocked ball at an edge and
 * may hide it when it was dropped on the icon.
 */
package com.obbedex.services.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import com.obbedex.services.core.Const;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.hex.ActivityCallback;
import com.obbedex.services.external.hex.ConsentConfig;
import com.obbedex.services.external.hex.DisplayCutoutHelper;
import com.obbedex.services.external.hex.EventTracker;
import com.obbedex.services.external.hex.FloatingHideView;
import com.obbedex.services.external.hex.H5Launcher;
import com.obbedex.services.external.hex.LockDialog;
import com.obbedex.services.external.hex.MumuApi;
import com.obbedex.services.external.hex.PopupConfig;
import com.obbedex.services.external.hex.ResourceUtil;
import com.obbedex.services.external.hex.SdkLog;
import com.obbedex.services.external.hex.SdkManager;
import com.obbedex.services.external.hex.SdkPrefs;
import com.obbedex.services.external.hex.ShareLoginManager;
import com.obbedex.services.external.hex.UserInfoResponse;
import com.obbedex.services.external.hex.CachedUserInfo;
import com.obbedex.services.external.hex.ViewUtils;
import com.obbedex.services.external.hex.WebTokenResponse;
import com.obbedex.services.util.ResponseCallback;
import com.obbedex.services.util.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FloatingBallManager {

    /**
     * Built eagerly, so getInstance never returns null; application stays null until register
     * runs, which showBall does on first use.
     */
    private static FloatingBallManager instance = new FloatingBallManager();
    /**
     * Set by register. Popup URLs are only launched while it is non-null, cookies are synced
     * against it, and refreshUserInfo does nothing while it is null.
     */
    private Application application = null;

    public static FloatingBallManager getInstance() {
        return instance;
    }

    /**
     * The single ball this manager drives. It is null until the first showBall and is set back to
     * null when its owning activity is destroyed, so the next showBall builds a fresh one.
     */
    private FloatingBall floatingBall = null;

    // Marks the state so the ball is shown again once the activity is recreated
    private void saveRestoreFlag(final Activity activity, Bundle bundle) {
        final FloatingBall floatingBall = this.floatingBall;
        // Ownership is matched by the activity's hashCode. Only the ball's own activity gets the
        // flag, so other activities are not restored.
        if (floatingBall != null && floatingBall.isSameActivity(activity)) {
            bundle.putBoolean("NEED_RESTORE", true);
        }
    }

    /**
     * Called from onActivityDestroyed. Only the destroyed owner triggers destroy, which removes
     * the ball and icon windows; the manager then drops its reference.
     */
    private void releaseBall(final Activity activity) {
        final FloatingBall floatingBall = this.floatingBall;
        if (floatingBall != null && floatingBall.isSameActivity(activity)) {
            this.floatingBall.destroy();
            this.floatingBall = null;
        }
    }
    /**
     * Reads the flag written by saveRestoreFlag. A null bundle, as on a first launch, or a missing
     * flag means there is nothing to restore.
     */
    private void restoreAfterCreate(final Activity activity, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        final boolean needRestore = bundle.getBoolean("NEED_RESTORE", false);
        if (!needRestore) {
            return;
        }
        // Waits 400 ms, ticks ignored, before re-showing, so the recreated activity has a window
        // token. show treats a BadTokenException as a failed show.
        new CountDownTimer(400, 200) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                // The recreated activity may already be finishing when the timer fires; attaching
                // to it then is skipped.
                if(activity.isFinishing()) {
                    return;
                }
                showBall(activity);
            }
        }.start();
    }

    /**
     * Runs only with a logged-in, non-empty token. The ball is read with getBall when the reply
     * arrives, not when the request is sent, so the config goes to whatever ball exists at that
     * time, or to none. Errors are ignored.
     */
    private void fetchPopupConfig(final Activity activity) {
        LoginInfo loginInfo = SdkManager.getInstance().getCurrentLogin();
        if (loginInfo != null && !TextUtils.isEmpty(loginInfo.getToken())) {

            final ResponseCallback<PopupConfig> cb = new ResponseCallback<PopupConfig>(activity) {

                @Override
                public void onSuccess(PopupConfig obj) {
                    FloatingBall ball = FloatingBallManager.this.getBall();
                    if (ball != null) {
                        ball.applyConfig(obj);
                        // The red dot is on only when showRedDot is exactly 2. For example, 2
                        // gives setMenuState(true), while 0 or 1 give false.
                        ball.setMenuState(2 == obj.showRedDot);
                    }

                    // A non-empty popupUrl is opened against the requesting activity, but only
                    // once register has stored the application.
                    if (!TextUtils.isEmpty(obj.popupUrl) && application != null) {
                        H5Launcher.launchUrl(activity, obj.popupUrl);
                    }
                }

                @Override
                public void onError(int code, String msg) {

                }
            };

            MumuApi.getInstance().requestPopupConfig(SdkManager.getInstance().getSessionKey(), loginInfo.getToken(), cb);
        }

    }

    /**
     * Uses the same login and token check as fetchPopupConfig. fetchPopupConfig runs only from a
     * success reply that carries at least one token, so an error or an empty list means no popup
     * config is requested.
     */
    private void syncWebCookies(final Activity activity) {
        LoginInfo loginInfo = SdkManager.getInstance().getCurrentLogin();
        if (loginInfo != null && !TextUtils.isEmpty(loginInfo.getToken())) {
            ResponseCallback<WebTokenResponse> cb = new ResponseCallback<WebTokenResponse>(activity) {

                @Override
                public void onSuccess(WebTokenResponse obj) {
                    // A null reply, a null list or an empty list ends here, before any cookie sync
                    // or popup request.
                    if (obj == null || obj.web_tokens == null || obj.web_tokens.size() <= 0) {
                        return;
                    }
                    for (int i = 0; i < obj.web_tokens.size(); i++) {
                        // A fresh one-element list per item means each domain receives only its
                        // own cookie string. Items with an empty domain are skipped.
                        ArrayList<String> cookies = new ArrayList<String>();
                        WebTokenResponse.CookieItem cookieItem = (WebTokenResponse.CookieItem) obj.web_tokens.get(i);
                        cookies.add(cookieItem.all);
                        if (!TextUtils.isEmpty(cookieItem.domain) && MuMuApiImpl.getInstance() != null) {
                            MuMuApiImpl.getInstance().syncCookie(application, cookieItem.domain, cookies);
                        }
                    }
                    // Called once, after every item has been processed.
                    fetchPopupConfig(activity);
                }

                @Override
                public void onError(int code, String msg) {

                }
            };

            MumuApi.getInstance().requestWebTokens(SdkManager.getInstance().getSessionKey(), loginInfo.getToken(), cb);
        }
    }


    /**
     * Returns null before the first show and after the owning activity is destroyed.
     */
    public FloatingBall getBall() {
        return floatingBall;
    }

    /**
     * Keeps the application and hooks lifecycle callbacks. Only the created, save-state and
     * destroyed events do anything; the others are empty.
     */
    public void register(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                restoreAfterCreate(activity, savedInstanceState);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                saveRestoreFlag(activity, outState);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                releaseBall(activity);
            }
        });

    }

    public void refreshUserInfo(Activity activity) {
        // Requires a registered application, an existing ball and an active login.
        if (application == null || this.floatingBall == null || SdkManager.getInstance().getActiveLogin() == null) {
            return;
        }
        if (activity == null || activity.isFinishing()) {
            // When the caller passes no usable activity, the ball view's context stands in, but
            // only if that context is an Activity.
            if (this.floatingBall != null && this.floatingBall.ballView != null && (this.floatingBall.ballView.getContext() instanceof Activity)) {
                activity = (Activity) this.floatingBall.ballView.getContext();
            } else {
                return;
            }
        }
        // The fallback activity can itself be finishing, so it is checked again.
        if (activity.isFinishing()) {
            return;
        }

        // The request is tagged as coming from another page, and the reply is delivered through a
        // callback bound to the activity.
        MumuApi.getInstance().requestUserInfo(Const.UserInfoFromPage.FROM_OTHER_PAGE, new ActivityCallback<UserInfoResponse>(activity) {
            @Override
            public void onDataLoaded(UserInfoResponse userInfo) {
                // Only a successful reply marks consent as agreed and updates the cached user
                // and mobile.
                if (userInfo.isSuccess()) {
                    ConsentConfig.instance.setAgreed(true);
                    CachedUserInfo cachedUser = CachedUserInfo.convert(userInfo);
                    SdkManager.getInstance().setCachedUser(cachedUser);
                    ShareLoginManager.instance.updateMobile(userInfo.getMobile(), userInfo.getUid());
                }
            }
        });

    }

    /**
     * Removes the ball from the window but keeps the FloatingBall, so a later showBall re-shows it
     * at its saved position.
     */
    public void hideBall() {
        if (this.floatingBall != null) {
            this.floatingBall.hideView();
        }
    }

    /**
     * Registers lazily with the activity's application. An existing ball is reused, and its show
     * returns early when it is already showing in this activity. The cookie sync still runs on
     * every call, even then.
     */
    public void showBall(Activity activity) {
        if (this.application == null) {
            register(activity.getApplication());
        }

        if (this.floatingBall == null) {
            FloatingBall floatingBall = new FloatingBall();
            floatingBall.show(activity);
            this.floatingBall = floatingBall;

        } else {
            floatingBall.show(activity);
        }
        this.syncWebCookies(activity);
    }

    /**
     * Holds one ball's window parameters, touch tracking and two state machines: MoveState for
     * position and animation, and LockState for the long-press lock. It is also the touch listener
     * for its own view.
     */
    public static class FloatingBall implements View.OnTouchListener {
        /**
         * The root view added to the window. It is null before attachTo, after destroy and after a
         * failed show, and most methods check for that first.
         */
        private BallView ballView = null;
        private MuMuBallTipsViewLeft tipsViewLeft = null;
        private MuMuBallTipsViewRight tipsViewRight = null;
        private View ballContainer = null;
        /**
         * The drop target, a window of its own that is added during a drag and removed when the
         * gesture ends.
         */
        private FloatingHideView hideIconView = null;
        private LockDialog lockDialog = null;
        private android.view.WindowManager windowManager = null;
        /**
         * x and y hold the ball window's position in pixels. moveTo changes them and pushes them
         * to the window manager.
         */
        private WindowManager.LayoutParams ballParams = null;
        private WindowManager.LayoutParams hideParams = null;
        /**
         * A weak reference, so the ball does not hold the activity in memory. Used to show the
         * lock dialog and by restore.
         */
        private java.lang.ref.WeakReference<android.app.Activity> activityRef = null;
        private ObjectAnimator hideIconAnimator = null;
        /**
         * The pending delayed tuck. It is replaced on every scheduleAutoHide, so only the latest
         * one can run.
         */
        private Runnable autoHideTask = null;
        private MoveState moveState;
        private LockState lockState;
        private int touchSlop;
        /**
         * Raw screen coordinates of the previous touch event. Each drag step moves the window by
         * the difference from these.
         */
        private float lastX;
        private float lastY;
        /**
         * True from a DOWN seen by onTouch until UP or CANCEL. Other events are swallowed while it
         * is false.
         */
        private boolean touching;
        private boolean showing;
        /**
         * hashCode of the activity the ball was last attached to, which isSameActivity compares
         * against.
         */
        private int activityHash;
        private Handler handler = null;
        private Runnable lockTask = null;
        private Runnable unlockTask = null;
        /**
         * Reset to true on each DOWN and cleared by the unlock long press, so the UP that ends an
         * unlock does not open the menu.
         */
        private boolean clickEnabled;
        /**
         * True when the last drag step ended over the hide icon. showLockDialog reads it and
         * clears it on release.
         */
        private boolean hideIconHit;
        /**
         * Loaded from preferences on attach. When true, dropping the ball on the icon hides it
         * without asking.
         */
        private boolean ignoreHideGuide;
        /**
         * Position used by the next attachTo. hideView and the dialog's confirm set it from downX
         * and downY, the place where the last touch began.
         */
        private int savedX;
        private int savedY;
        /**
         * Window position captured on each DOWN.
         */
        private int downX;
        private int downY;
        /**
         * Scratch rectangle reused for the tips view bounds, so no Rect is allocated per drag
         * step.
         */
        private Rect tipsRect;

        /**
         * Nothing is attached here. show or attachTo must run before the ball is visible. Clicks
         * start enabled, with states IDLE and UNLOCK.
         */
        public FloatingBall() {
            this.ballView = null;
            this.tipsViewLeft = null;
            this.tipsViewRight = null;
            this.ballContainer = null;
            this.hideIconView = null;
            this.lockDialog = null;
            this.windowManager = null;
            this.ballParams = null;
            this.hideParams = null;
            this.activityRef = null;
            this.hideIconAnimator = null;
            this.autoHideTask = null;
            this.moveState = MoveState.IDLE;
            this.lockState = LockState.UNLOCK;
            this.touchSlop = 0;
            this.touching = false;
            this.showing = false;
            this.activityHash = 0;
            this.handler = null;
            this.lockTask = null;
            this.unlockTask = null;
            this.clickEnabled = true;
            this.hideIconHit = false;
            this.ignoreHideGuide = false;
            this.savedX = 0;
            this.savedY = 0;
            this.downX = 0;
            this.downY = 0;
            this.tipsRect = new Rect();
        }

        /**
         * A null view counts as not attached.
         */
        private boolean isViewAttached(View view) {
            if (view == null) {
                return false;
            }
            return view.isAttachedToWindow();
        }

        /**
         * Every position change goes through here. It does nothing while the view is detached, so
         * a late animation frame after hideView is harmless.
         */
        private void moveTo(int x, int y) {
            if (this.ballView != null && isViewAttached(this.ballView) && this.ballParams != null && this.windowManager != null) {
                this.ballParams.x = x;
                this.ballParams.y = y;
                this.windowManager.updateViewLayout(this.ballView, this.ballParams);
            }
        }

        private void applyConfig(PopupConfig obj) {
            if (this.ballView != null) {
                this.ballView.bindConfig(obj);
            }
        }


        // Slides the ball to the nearest screen edge
        private void dockToEdge() {
            if (this.ballView == null) {
                return;
            }

            int endPos = 0;
            // When the view is expanded, docking left calls setExpanded(true) and docking right
            // calls setExpanded(false). A collapsed view is left as it is.
            boolean shouldAutoOpen = this.ballView.isExpanded();
            // Left is tested first. A ball whose centre is exactly at mid-screen passes both half
            // checks and docks left: with a 1080 px screen, a 100 px ball and no tip, x=490 gives
            // 490+50=540<=540. The final else is reached only when ballParams or ballView is null
            // or a half check fails with an exception.
            if (isOnLeftHalf() || isNearLeft()) {
                endPos = getLeftDockX();
                if (shouldAutoOpen) {
                    this.ballView.setExpanded(true);
                }

            } else if (isOnRightHalf() || isNearRight()) {
                endPos = getRightDockX();
                if (shouldAutoOpen) {
                    this.ballView.setExpanded(false);
                }

            } else {
                return;
            }
            // A tucked ball is not animated, although the expansion change above has already been
            // applied.
            if (MoveState.HIDE == this.moveState) {
                return;
            }

            // While in ANIM, onTouch swallows every event, so the ball cannot be grabbed
            // mid-slide.
            this.moveState = MoveState.ANIM;
            if (this.ballParams == null) {
                return;
            }
            // Slides x linearly from its current value to 0 or the screen width over 300 ms; y
            // stays fixed.
            ValueAnimator docking = ValueAnimator.ofFloat(this.ballParams.x, endPos);
            docking.setDuration(300);
            docking.setInterpolator(new LinearInterpolator());
            docking.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    // The state goes to IDLE and the auto-hide countdown starts only when nothing
                    // changed the state during the slide.
                    if (MoveState.ANIM == moveState) {
                        moveState = MoveState.IDLE;
                        scheduleAutoHide();
                    }
                }
            });
            docking.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    Object value = valueAnimator.getAnimatedValue();
                    if (value instanceof Float) {
                        // moveTo takes whole pixels, so each frame is truncated; for example,
                        // 512.7 becomes 512.
                        moveTo(((Float) value).intValue(), ballParams.y);
                    }
                }
            });
            docking.start();
        }

        /**
         * Called after each drag step with the new window x. With only the left tip visible, it
         * switches sides once x is at most one ball width. With the right tip visible, it switches
         * when x plus the tip width plus 2.5 ball widths reaches the screen width. For example, a
         * 1080 px screen, a 100 px ball and a 300 px tip switch at x>=530.
         */
        private void updateTipsVisibility(float offsetLeft, float offsetTop) {
            if (this.ballView == null || this.tipsViewLeft == null || this.tipsViewRight == null) {
                return;
            }
            if (tipsViewRight.getVisibility() != View.VISIBLE) {
                if (tipsViewLeft.getVisibility() == View.VISIBLE) {
                    tipsViewLeft.getGlobalVisibleRect(this.tipsRect);
                    if (offsetLeft <= this.ballView.getViewWidth()) {
                        ballView.showTips(true);
                    }
                }
            } else {
                tipsViewRight.getGlobalVisibleRect(this.tipsRect);
                Rect rect = this.tipsRect;
                int tipsWidth = rect.right - rect.left;
                if ((offsetLeft + tipsWidth) + (this.ballView.getViewWidth() * 2.5f) >= ViewUtils.getScreenWidth(ballView.getContext())) {
                    ballView.showTips(false);
                }
            }
        }

        /**
         * Deltas are cast to int before they are added, so the fractional part of each step is
         * dropped; a 3.8 px move shifts the window by 3.
         */
        private void moveBy(float offsetLeft, float offsetTop) {
            if (this.ballParams == null) {
                return;
            }
            WindowManager.LayoutParams layoutParams = this.ballParams;
            moveTo(layoutParams.x + ((int) offsetLeft), layoutParams.y + ((int) offsetTop));
        }

        private void setLockHint(boolean hint) {
            if (this.ballView != null) {
                this.ballView.setLocked(hint);
            }
        }

        /**
         * Cancels pending long presses, then removes the ball, the hide icon and the dialog.
         * Exceptions during removal are printed rather than thrown. It ends by clearing the view
         * and window manager, so show can attach the same object to another activity.
         */
        public void destroy() {
            Handler handler = this.handler;
            if (handler != null) {
                handler.removeCallbacks(this.lockTask);
                this.handler.removeCallbacks(this.unlockTask);
            }
            // Must run while ballView and windowManager are still set, because hideView needs them
            // to remove the view and to save the position.
            hideView();
            try {
                WindowManager windowManager = this.windowManager;
                if (windowManager != null && this.hideIconView != null) {
                    windowManager.removeView(this.hideIconView);
                }
                if (this.lockDialog != null && this.lockDialog.isShowing()) {
                    try {
                        this.lockDialog.dismiss();
                    } catch (Exception innerE) {
                        innerE.printStackTrace();
                    }
                }
                toggleHideIcon(false);
                if (this.activityRef != null) {
                    this.activityRef.clear();
                    this.activityRef = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.ballView = null;
            this.windowManager = null;
            this.hideIconHit = false;
        }

        public void show(Activity activity) {
            SdkLog.logDebug("MuMuFloatingManager", "show: mShowing = " + this.showing);
            // Guards against adding the same view twice while it is on screen in this activity.
            if (this.showing && isSameActivity(activity)) {
                return;
            }
            // Set before attaching; the BadTokenException path sets it back to false.
            this.showing = true;
            // A ball still shown in another activity is taken off that activity's window here.
            if (this.ballView != null) {
                destroy();
            }
            // Builds a new view each time, so a ball that moves to another activity never reuses a
            // view from the old window.
            attachTo(activity);
            try {
                if (this.windowManager != null) {
                    this.windowManager.addView(this.ballView, this.ballParams);
                    DisplayCutoutHelper.copySystemUiVisibility(activity, this.ballView);
                }
                this.moveState = MoveState.IDLE;
                // Docking is posted rather than run inline, so it runs on a later main-thread pass
                // after the view has been added.
                this.ballView.post(new Runnable() {
                    @Override
                    public void run() {
                        dockToEdge();
                    }
                });
            } catch (WindowManager.BadTokenException e) {
                SdkLog.logError("MuMuFloatingManager", "show: add ball crash");
                this.showing = false;
                this.windowManager = null;
                this.ballView = null;
                e.printStackTrace();
                return;
            }
            // Unregistering before registering lets show be called again on the same ball.
            EventBus.INSTANCE.unregister(this);
            EventBus.INSTANCE.register(this);
        }

        /**
         * Binds the ball to one activity: it records the hash, window manager and touch slop,
         * inflates a new view and finds the tip views by resource name. It also builds the window
         * parameters and long-press tasks, and resets the icon and dialog for this attach. It must
         * run before addView.
         */
        public void attachTo(Activity activity) {

            this.activityHash = activity.hashCode();
            this.windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
            this.ballView = new BallView(activity);
            this.tipsViewRight = this.ballView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_ball_tips_view_right"));
            this.tipsViewLeft = this.ballView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_ball_tips_view_left"));
            this.ballContainer = this.ballView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_ball_view_container"));
            this.ballView.setOnTouchListener(this);
            this.ballParams = new WindowManager.LayoutParams();
            // TYPE_APPLICATION_PANEL is a sub-window on the activity's token. The ball
            // therefore lives and dies with one activity, and each new activity needs its own
            // attach.
            this.ballParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            // Adds FLAG_NOT_FOCUSABLE, so key input and focus stay with the activity
            // underneath.
            this.ballParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | this.ballParams.flags;
            this.ballParams.format = PixelFormat.RGBA_8888;
            this.ballParams.gravity = Gravity.START;
            DisplayCutoutHelper.copyCutoutMode(activity, this.ballParams);
            // Starts where the last touch began before the ball was hidden, or at (0,0) for a new
            // ball.
            this.ballParams.x = this.savedX;
            this.ballParams.y = this.savedY;
            this.ballParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            this.ballParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            // The long-press tasks are posted here on the main looper and cancelled on move, up
            // and destroy.
            this.handler = new Handler(Looper.getMainLooper());
            // Long press while unlocked: lock the ball in place
            this.lockTask = new Runnable() {
                @Override
                public void run() {
                    if (FloatingBall.this.ballView == null) {
                        return;
                    }
                    Toast.makeText(FloatingBall.this.ballView.getContext(), FloatingBall.this.ballView.getContext().getString(ResourceUtil.getResourceId("string", "mumu_sdk_ball_view_tips_toast_lock")), Toast.LENGTH_SHORT).show();
                    // When preferences allow the unlock tip and the view is collapsed, the tip
                    // goes left unless the ball is near the right and not near the left.
                    if (SdkPrefs.tryShowBallUnlockTips()) {
                        if (!FloatingBall.this.ballView.isExpanded()) {
                            if (isNearLeft() || !isNearRight()) {
                                FloatingBall.this.ballView.showTips(true);
                            } else {
                                FloatingBall.this.ballView.showTips(false);
                            }
                        }
                        FloatingBall.this.ballView.setGuideEnabled(false);
                    }
                    FloatingBall.this.ballView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    // After a lock, the UP that follows sees LOCK and neither docks nor opens the
                    // menu, so docking happens here instead.
                    lockState = LockState.LOCK;
                    setLockHint(true);
                    dockToEdge();
                }
            };
            // Long press while locked: unlock the ball
            this.unlockTask = new Runnable() {
                @Override
                public void run() {
                    // Cleared before the null check, so the UP that ends this long press opens no
                    // menu even when the view is gone.
                    clickEnabled = false;
                    if (FloatingBall.this.ballView == null) {
                        return;
                    }
                    Toast.makeText(FloatingBall.this.ballView.getContext(), FloatingBall.this.ballView.getContext().getString(ResourceUtil.getResourceId("string", "mumu_sdk_ball_view_tips_toast_unlock")), Toast.LENGTH_SHORT).show();
                    lockState = LockState.UNLOCK;
                    FloatingBall.this.ballView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    setLockHint(false);
                }
            };
            // The lock tip appears on attach only when preferences allow it.
            if (SdkPrefs.tryShowBallLockTips()) {
                this.ballView.showTips(true);
            }
            if (this.activityRef != null) {
                this.activityRef.clear();
            }
            this.activityRef = new WeakReference<Activity>(activity);
            // Icon window parameters are derived from the display height at attach time.
            this.hideParams = FloatingHideView.createLayoutParams(activity, getDisplayHeight());
            this.hideIconView = null;
            this.hideIconHit = false;
            this.lockDialog = null;
            // Read once per attach. The dialog's checkbox later updates both this field and the
            // stored preference.
            this.ignoreHideGuide = SdkPrefs.isIgnoreFloatingHideGuide();
        }

        /**
         * Compares hash codes, so a recreated activity instance usually counts as a different
         * activity.
         */
        private boolean isSameActivity(Activity activity) {
            return this.activityHash == activity.hashCode();
        }

        /**
         * With show true, it either tests for an overlap with an existing icon or creates and
         * animates a new one; on the first drag step no overlap is computed. With show false, it
         * cancels the slide-in and removes the icon. Exceptions are printed.
         */
        private void toggleHideIcon(boolean show) {
            try {
                if (show) {
                    FloatingHideView floatingHideView = this.hideIconView;
                    if (floatingHideView != null && this.ballView != null) {
                        updateHideIconHit();

                    } else if (floatingHideView == null && this.ballView != null) {
                        // A newly created icon starts with no hit.
                        if (this.hideIconHit) {
                            this.hideIconHit = false;
                        }
                        Context context = this.ballView.getContext();
                        if (context != null && this.windowManager != null) {
                            this.hideIconView = new FloatingHideView(context);
                            this.windowManager.addView(this.hideIconView, this.hideParams);
                            animateHideIconIn();
                        }
                    }
                } else {
                    ObjectAnimator objectAnimator = this.hideIconAnimator;
                    if (objectAnimator != null) {
                        if (objectAnimator.isRunning()) {
                            this.hideIconAnimator.cancel();
                        }
                        this.hideIconAnimator = null;
                    }
                    WindowManager windowManager = this.windowManager;
                    if (windowManager != null && this.hideIconView != null) {
                        windowManager.removeView(this.hideIconView);
                    }
                    if (this.hideIconView != null) {
                        this.hideIconView = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Called on a DOWN over a tucked, unlocked ball. It undoes the tuck and sets IDLE, so the
         * drag can start from there.
         */
        private void resetState() {
            if (this.ballView == null) {
                return;
            }
            // Centering undoes the edge tuck.
            this.ballView.setGravity(Gravity.CENTER);
            this.moveState = MoveState.IDLE;
        }

        private void setMenuState(boolean show) {
            if (this.ballView != null) {
                this.ballView.setMenuState(show);
            }
        }

        /**
         * The right dock target equals the screen width, or 0 when there is no view.
         */
        private int getRightDockX() {
            return this.ballView == null ? 0 : getScreenWidth();
        }

        private int getLeftDockX() {
            return 0;
        }

        /**
         * Returns 0 without a window manager. The hit test and the icon parameters then work from
         * a zero height.
         */
        private int getDisplayHeight() {
            WindowManager windowManager = this.windowManager;
            if (windowManager == null) {
                return 0;
            }
            return this.windowManager.getDefaultDisplay().getHeight();
        }

        /**
         * On API 30 and later this reads the current window metrics bounds; earlier versions use
         * the default display width. Returns 0 without a window manager.
         */
        private int getScreenWidth() {
            WindowManager windowManager = this.windowManager;
            if (windowManager == null) {
                return 0;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return windowManager.getCurrentWindowMetrics().getBounds().width();
            } else {
                return windowManager.getDefaultDisplay().getWidth();
            }
        }

        // Tucks the docked ball half into the edge after it stays idle
        private void scheduleAutoHide() {
            BallView ballView = this.ballView;
            if (ballView == null) {
                return;
            }
            // Cancels any earlier pending tuck, so the 3 s count restarts from the latest dock.
            if (this.autoHideTask != null) {
                ballView.removeCallbacks(this.autoHideTask);
            }
            Runnable hideTask = new Runnable() {
                @Override
                public void run() {
                    // Tucks only if the ball is still IDLE and x sits exactly on a dock value. A
                    // drag in the meantime changes the state or x, and the tuck is skipped.
                    if (ballParams != null && FloatingBall.this.ballView != null && MoveState.IDLE == moveState && (ballParams.x == getLeftDockX() || ballParams.x == getRightDockX())) {
                        FloatingBall.this.ballView.setGravity(isNearLeft() ? Gravity.START : Gravity.END);
                        moveState = MoveState.HIDE;
                    }
                }
            };
            this.autoHideTask = hideTask;
            this.ballView.postDelayed(hideTask, 3000);
        }

        /**
         * Always resets lockState to UNLOCK, even when nothing is showing. The view is removed
         * only if it is attached and showing, which makes a second call a no-op.
         */
        private void hideView() {
            SdkLog.logDebug("MuMuFloatingManager", "hide: mShowing = " + this.showing);
            this.lockState = LockState.UNLOCK;
            if (this.ballView != null && isViewAttached(this.ballView) && this.showing) {
                this.showing = false;

                WindowManager windowManager = this.windowManager;
                if (windowManager != null) {
                    windowManager.removeView(this.ballView);
                }

                if (this.autoHideTask != null && this.ballView != null) {
                    this.ballView.removeCallbacks(this.autoHideTask);
                }
                EventBus.INSTANCE.unregister(this);
                if (this.ballParams != null) {
                    // Saves the position at the start of the last touch, not the current one. A
                    // ball dragged from (0,500) onto the hide icon comes back at (0,500).
                    this.savedX = this.downX;
                    this.savedY = this.downY;
                }
            }
        }

        public BallView getView() {
            return this.ballView;
        }


        /**
         * The icon starts invisible. The slide is posted so that getHeight has a value, then the
         * icon moves from translationY equal to its height up to 0 over 300 ms. If the animation
         * fails, the icon is simply shown in place.
         */
        private void animateHideIconIn() {
            FloatingHideView floatingHideView = this.hideIconView;
            if (floatingHideView == null) {
                return;
            }
            floatingHideView.setVisibility(View.INVISIBLE);
            this.hideIconView.setBackgroundResource(ResourceUtil.getResourceId("drawable", "mumu_sdk_floating_hide_bg"));
            this.hideIconView.post(new Runnable() {
                @Override
                public void run() {
                    if (hideIconView != null) {
                        try {
                            hideIconView.setVisibility(View.VISIBLE);
                            hideIconView.setTranslationY(hideIconView.getHeight());
                            ObjectAnimator objectAnimator = new ObjectAnimator();
                            objectAnimator.setTarget(hideIconView);
                            objectAnimator.setPropertyName("translationY");
                            objectAnimator.setFloatValues(0.0f);
                            objectAnimator.setInterpolator(new AccelerateInterpolator());
                            objectAnimator.setDuration(300);
                            objectAnimator.start();
                            hideIconAnimator = objectAnimator;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            hideIconView.setVisibility(View.VISIBLE);
                            hideIconView.setTranslationY(0.0f);
                            hideIconAnimator = null;
                        }
                    }
                }
            });
        }

        /**
         * True when x plus any visible left tip width is at most 1.5 ball widths; for example, a
         * 100 px ball with no tip is near the left for x<=150.
         */
        public boolean isNearLeft() {
            if (this.ballParams == null || this.ballView == null) {
                return false;
            }
            int tipsWidth = 0;
            MuMuBallTipsViewLeft ballTipsViewLeft = this.tipsViewLeft;
            if (ballTipsViewLeft != null && ballTipsViewLeft.getVisibility() == View.VISIBLE) {
                tipsWidth = this.tipsViewLeft.getWidth();
            }
            if (this.ballParams.x + tipsWidth <= this.ballView.getViewWidth() * 1.5f) {
                return true;
            }
            return false;
        }

        /**
         * Uses the left tip width as well. With a 1080 px screen and a 100 px ball, it is true for
         * x>=1080-250=830, so both near checks can hold on a narrow screen.
         */
        public boolean isNearRight() {
            if (this.ballParams == null || this.ballView == null) {
                return false;
            }
            int tipsWidth = 0;
            MuMuBallTipsViewLeft ballTipsViewLeft = this.tipsViewLeft;
            if (ballTipsViewLeft != null && ballTipsViewLeft.getVisibility() == View.VISIBLE) {
                tipsWidth = this.tipsViewLeft.getWidth();
            }
            if (this.ballParams.x + tipsWidth >= getScreenWidth() - (this.ballView.getViewWidth() * 2.5f)) {
                return true;
            }
            return false;
        }

        /**
         * Compares the ball's centre, x plus tip plus half the width, with half the screen using
         * integer division. An exception counts as false.
         */
        private boolean isOnLeftHalf() {
            if (this.ballParams == null || this.ballView == null) {
                return false;
            }
            try {
                int tipsWidth = 0;
                MuMuBallTipsViewLeft ballTipsViewLeft = this.tipsViewLeft;
                if (ballTipsViewLeft != null && ballTipsViewLeft.getVisibility() == View.VISIBLE) {
                    tipsWidth = this.tipsViewLeft.getWidth();
                }
                if (this.ballParams.x + tipsWidth + (this.ballView.getViewWidth() / 2) <= getScreenWidth() / 2) {
                    return true;
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Uses >=, so a centre exactly at mid-screen is on both halves.
         */
        private boolean isOnRightHalf() {
            if (this.ballParams == null || this.ballView == null) {
                return false;
            }
            try {
                int tipsWidth = 0;
                MuMuBallTipsViewLeft ballTipsViewLeft = this.tipsViewLeft;
                if (ballTipsViewLeft != null && ballTipsViewLeft.getVisibility() == View.VISIBLE) {
                    tipsWidth = this.tipsViewLeft.getWidth();
                }
                if (this.ballParams.x + tipsWidth + (this.ballView.getViewWidth() / 2) >= getScreenWidth() / 2) {
                    return true;
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        // Checks whether the dragged ball overlaps the hide icon
        private void updateHideIconHit() {
            if (this.ballView == null || this.ballParams == null || this.hideIconView == null || this.hideParams == null) {
                return;
            }
            // The icon centre Y is half the display height minus the icon height plus the
            // icon-local centre; for example, 2000/2 - 300 + 150 = 850. The centre X is the local
            // value, rounded.
            int displayHeight = getDisplayHeight();
            float iconCenterX = this.hideIconView.getHideIconCenterX();
            float iconCenterY = this.hideIconView.getHideIconCenterY();
            int absIconCenterX = (int) (0.5f + iconCenterX);
            float visibleHeight = displayHeight * 0.5f;
            int absIconCenterY = (int) (((visibleHeight - this.hideIconView.getHeight()) + iconCenterY) + 0.5f);
            int tipsWidth = 0;
            MuMuBallTipsViewLeft ballTipsViewLeft = this.tipsViewLeft;
            if (ballTipsViewLeft != null && ballTipsViewLeft.getVisibility() == View.VISIBLE) {
                tipsWidth = this.tipsViewLeft.getWidth();
            }
            // The ball centre X skips any visible left tip. The ball Y is the raw window y.
            int ballCenterX = tipsWidth + (this.ballView.getViewWidth() / 2) + this.ballParams.x;
            int ballCenterY = this.ballParams.y;
            int distanceX = ballCenterX - absIconCenterX;
            int distanceY = ballCenterY - absIconCenterY;
            // There is a hit when the centres are within the icon radius plus half the ball width
            // plus 1. With a radius of 60 and a 100 px ball the limit is 111, so offsets of
            // (80,70) give 11300<=12321, a hit.
            int hitRadius = (this.hideIconView.getHideIconRadius() + (this.ballView.getViewWidth() / 2)) + 1;
            boolean inside = distanceX * distanceX + distanceY * distanceY <= hitRadius * hitRadius;
            this.hideIconHit = inside;
            this.hideIconView.setIconHovered(inside);
        }

        /**
         * Runs on every release but acts only if the last drag step ended over the icon, and it
         * clears that flag. With the guide ignored, it reports and hides at once. Otherwise it
         * hides first and asks through the dialog, unless a dialog is already showing.
         */
        private void showLockDialog() {
            if (this.hideIconHit) {
                this.hideIconHit = false;
                if (this.ballView == null || this.ballView.getContext() == null) {
                    return;
                }
                try {
                    if (this.ignoreHideGuide) {
                        reportUsage();
                        hideView();

                    } else if (this.activityRef != null && (this.lockDialog == null || !this.lockDialog.isShowing())) {
                        hideView();
                        this.lockDialog = LockDialog.show(this.activityRef.get(), new LockDialog.Callback() {
                            @Override
                            public void onCancel() {
                                // The ball is already hidden here, so this hideView only resets
                                // the lock state.
                                reportUsage();
                                hideView();
                            }

                            @Override
                            public void onConfirm() {
                                // The position from the start of the drag becomes the saved one,
                                // and restore re-shows the ball there.
                                savedX = downX;
                                savedY = downY;
                                restore();
                            }

                            @Override
                            public void onLockChanged(boolean checked) {
                                // Drops the dialog reference, so a later drop can open a new
                                // dialog. The preference is written only when the value changes.
                                lockDialog = null;
                                if (checked != ignoreHideGuide) {
                                    ignoreHideGuide = checked;
                                    try {
                                        SdkPrefs.setIgnoreFloatingHideGuide(checked);
                                    } catch (Exception innerE) {
                                        innerE.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        /**
         * Re-shows the ball in the remembered activity if it is still alive and not finishing;
         * show ignores the call if the ball is already up there.
         */
        public void restore() {
            if (this.activityRef != null) {
                try {
                    Activity activity = this.activityRef.get();
                    if (activity != null && !activity.isFinishing()) {
                        show(activity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Gathers the game uid, package name and app label, then reports them. An Exception while
         * gathering is printed, and the report is still sent with whatever was collected. Any
         * other Throwable is reported with an empty label and rethrown.
         */
        private void reportUsage() {
            String playerId = "";
            String packageName = "";
            String appName = "";
            try {
                LoginInfo loginInfo = SdkManager.getInstance().getActiveLogin();
                if (loginInfo != null) {
                    playerId = loginInfo.getGameUid();
                }
                Context context = null;
                if (this.ballView != null) {
                    context = this.ballView.getContext();
                } else if (this.activityRef != null) {
                    context = this.activityRef.get();
                }
                if (context != null) {
                    packageName = context.getPackageName();
                    PackageItemInfo itemInfo = context.getApplicationInfo();
                    PackageManager packageManager = context.getPackageManager();
                    if (packageManager != null && itemInfo != null) {
                        appName = itemInfo.loadLabel(packageManager).toString();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable th) {
                try {
                    EventTracker.reportEvent(playerId, packageName, "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                throw th;
            }
            try {
                EventTracker.reportEvent(playerId, packageName, appName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (this.ballView == null) {
                return false;
            }
            int action = motionEvent.getAction();
            float offsetLeft = motionEvent.getRawX();
            float offsetTop = motionEvent.getRawY();
            // Touches are ignored during the docking slide.
            if (MoveState.ANIM == moveState) {
                return true;
            }
            // Drops moves and ups that did not start with a DOWN seen here.
            if (!(action == MotionEvent.ACTION_DOWN || this.touching)) {
                return true;
            }
            if (action != MotionEvent.ACTION_DOWN) {
                // Up and cancel end the gesture the same way.
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // Releasing before 1 s cancels the pending long press, so neither a lock nor
                    // an unlock happens.
                    if (this.handler != null) {
                        this.handler.removeCallbacks(this.lockTask);
                        this.handler.removeCallbacks(this.unlockTask);
                    }
                    this.lastX = offsetLeft;
                    this.lastY = offsetTop;
                    this.touching = false;
                    this.ballView.setPressed(false);
                    // Ending a drag only returns to IDLE. A tap with no drag opens the menu, but
                    // only when the ball is unlocked and no unlock just happened.
                    if (MoveState.MOVING == moveState) {
                        this.moveState = MoveState.IDLE;
                    } else if (LockState.UNLOCK == this.lockState && this.clickEnabled) {
                        this.ballView.openMenu();
                    }
                    // An unlocked ball docks after every release, including after a tap.
                    if (LockState.UNLOCK == this.lockState) {
                        dockToEdge();
                    }
                    showLockDialog();
                    // The icon is removed after the dialog check, which needs only the hit flag
                    // and not the view.
                    toggleHideIcon(false);
                    return true;
                } else if (action == MotionEvent.ACTION_MOVE) {
                    // Movement must pass the touch slop once; after that, every
                    // move is applied.
                    if (MoveState.MOVING == moveState || Math.abs(offsetLeft - this.lastX) > this.touchSlop || Math.abs(offsetTop - this.lastY) > this.touchSlop) {
                        if (this.handler != null) {
                            this.handler.removeCallbacks(this.lockTask);
                            this.handler.removeCallbacks(this.unlockTask);
                        }
                        // A locked ball consumes moves without moving. The long press was
                        // cancelled above, so dragging while locked also never unlocks it.
                        if (LockState.LOCK == this.lockState) {
                            return true;
                        }
                        // The first real move gives one haptic pulse, re-centers the tucked
                        // content and enters MOVING.
                        if (MoveState.MOVING != moveState) {
                            this.ballView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                            this.ballView.setGravity(Gravity.CENTER);
                            this.moveState = MoveState.MOVING;
                        }
                        // Moves by the difference from the previous event; for example, lastX 200
                        // and a raw x of 215 shift the window 15 px right.
                        moveBy(offsetLeft - this.lastX, offsetTop - this.lastY);
                        updateTipsVisibility(this.ballParams.x, this.ballParams.y);
                        this.lastX = offsetLeft;
                        this.lastY = offsetTop;
                        // The first call creates the icon, and later calls test for an overlap
                        // with it.
                        toggleHideIcon(true);
                        return true;
                    }
                }
            } else {
                if (this.ballParams != null) {
                    // Recorded so that hideView and the dialog's confirm can put the ball back
                    // where this touch began.
                    this.downX = this.ballParams.x;
                    this.downY = this.ballParams.y;
                }
                this.lastX = offsetLeft;
                this.lastY = offsetTop;
                this.touching = true;
                this.clickEnabled = true;
                this.ballView.setPressed(true);
                if (this.handler != null) {
                    // After 1 s, lockTask runs if the ball is unlocked and unlockTask runs if it
                    // is locked.
                    this.handler.postDelayed(LockState.UNLOCK == this.lockState ? this.lockTask : this.unlockTask, 1000);
                }
                // Returns false, leaving the DOWN to the view's own handling, except when a
                // tucked, unlocked ball is re-centred.
                if (MoveState.HIDE != this.moveState || LockState.UNLOCK != this.lockState) {
                    return false;
                }
                resetState();
                return true;
            }
            // Reached by moves still within the touch slop and by other actions.
            return false;
        }

        /**
         * LOCK blocks dragging, menu opening and docking on release. A 1 s long press toggles it,
         * and hideView resets it to UNLOCK.
         */
        public enum LockState {
            UNLOCK,
            LOCK
        }

        /**
         * IDLE is at rest, MOVING is dragging past the slop, ANIM is the docking slide with
         * touches ignored, and HIDE is tucked at an edge, where dockToEdge does not animate.
         */
        public enum MoveState {
            IDLE,
            MOVING,
            ANIM,
            HIDE
        }
    }
}
