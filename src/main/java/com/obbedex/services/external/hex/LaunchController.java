/*
 * Drives the SDK's launch activity. The static launch methods build explicit intents to
 * com.obbedex.services.activity.LaunchActivity that carry a launch_type extra and its payload.
 * They start them either from an activity with no transition animation or through an
 * ILifecycleStartActivity with a request code. When the activity gets an intent, handleIntent
 * reads launch_type, sizes the dialog window and shows the matching fragment: login, payment
 * goods, a user centre page, the quit panel, settings, the message centre or the privacy notice.
 * Fragments share this controller's launchStep and exitPending values and its IO and main-thread
 * handlers through launchCallback. onLaunched starts storeModel; onDestroy stops it, unregisters
 * the controller and clears queued main-thread work.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;

import com.obbedex.services.core.ActivityStoreModel;
import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.core.lifecycle.ILifecycleStartActivity;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.usercenter.coupon.CouponFragmentFactory;
import com.obbedex.services.view.FloatingBallManager;

public class LaunchController extends ActivityApi {
    /**
     * Main-looper handler that fragments get as their UI handler; everything queued on it is
     * removed in onDestroy.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Handed to fragments by getCallback; it keeps no state of its own and reads and writes this
     * controller's launchStep and exitPending fields.
     */
    private final HandlerHost launchCallback = new HandlerHost() {
        @Override
        public Handler getHandler() {
            // storeModel is declared after this field, but it is read only when getHandler is
            // called, and by then construction has assigned it.
            return storeModel.getIOHandler();
        }

        @Override
        public void setMode(int mode) {
            launchStep = mode;
        }

        @Override
        public void cancelLogin(Activity activity) {
            if (activity != null) {
                try {
                    // The cancel message is passed on before the activity is finished; a failure
                    // in either step is logged instead of thrown.
                    finishWithMessage(activity.getString(ResourceUtil.getResourceId("string", "mumu_sdk_login_cancel")), activity);
                    activity.finish();
                } catch (Exception e) {
                    SdkLog.logException(e);
                }
            }
        }

        @Override
        public void setVisible(boolean active) {
            // setVisible and isActive share exitPending; nothing else in this class reads it.
            exitPending = active;
        }

        @Override
        public int getMode() {
            return launchStep;
        }

        @Override
        public boolean isActive() {
            return exitPending;
        }

        @Override
        public Handler getUiHandler() {
            return mainHandler;
        }
    };
    private final ActivityStoreModel storeModel = new ActivityStoreModel();
    private boolean exitPending = false;
    /**
     * Written only by the callback's setMode and read by its getMode; starts at 0.
     */
    private int launchStep = 0;

    public LaunchController(Activity activity) {
        super(activity);
    }

    public static void launchWithType(Activity activity, int launchType) {
        // A null activity is ignored here before any intent is built.
        if (activity == null) {
            return;
        }

        launchWithTypeAndExtras(activity, launchType, null);
    }

    public static void launchWithTypeAndExtras(Activity activity, int launchType, Bundle bundle) {
        Intent intent = new Intent();
        // The target is named by a class string, so it resolves in the calling activity's package
        // when the activity starts.
        ComponentName componentName = new ComponentName(activity, "com.obbedex.services.activity.LaunchActivity");
        intent.setComponent(componentName);
        intent.putExtra("launch_type", launchType);
        if (bundle != null) {
            // The bundle is merged after launch_type, so a launch_type key inside the bundle
            // replaces the one set above.
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
        // Zero for both animations turns off the open transition, so the dialog appears without
        // animation.
        activity.overridePendingTransition(0, 0);
    }

    public static void launchWithExtras(Activity activity, Bundle bundle) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(activity, "com.obbedex.services.activity.LaunchActivity");
        intent.setComponent(componentName);
        intent.putExtras(bundle);
        // Here launch_type is put after the bundle, so any launch_type inside the bundle is
        // overwritten and LOGIN always wins.
        intent.putExtra("launch_type", Const.LaunchType.LOGIN);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void launchPrivacy(Activity activity, String content) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(activity, "com.obbedex.services.activity.LaunchActivity");
        intent.setComponent(componentName);
        intent.putExtra("launch_type", Const.LaunchType.PRIVACY);
        // showPrivacyDialog passes this text on to PrivacyCancelFragment as privacy_content.
        intent.putExtra("launch_privacy_content", content);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Starts the payment screen from an activity and gets no result back. Unlike
     * launchPaymentFragment, it sends no coin, balance, recharge amount or custom_other_data
     * extras.
     */
    public static void launchPayment(Activity activity, String appOrderId, String productId, String productName, String price, String callbackUrl, String customData, String serverId, String roleId, int payType) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(activity, "com.obbedex.services.activity.LaunchActivity");
        intent.setComponent(componentName);
        intent.putExtra("launch_type", Const.LaunchType.PAY);
        intent.putExtra("app_order_id", appOrderId);
        intent.putExtra("product_id", productId);
        intent.putExtra("product_name", productName);
        intent.putExtra("price", price);
        intent.putExtra("callback_url", callbackUrl);
        intent.putExtra("custom_data", customData);
        intent.putExtra("server_id", serverId);
        intent.putExtra("role_id", roleId);
        intent.putExtra("pay_type", payType);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void launchMessage(ILifecycleStartActivity iLifecycleStartActivity, Context context) {
        if (iLifecycleStartActivity == null) {
            SdkLog.logErrorAll("launchMessage fail,launcher is null");
            return;
        }
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(context, "com.obbedex.services.activity.LaunchActivity");
        intent.setComponent(componentName);
        intent.putExtra("launch_type", Const.LaunchType.MESSAGE);
        // Request code 3 marks message launches; the payment and settings launchers use 1 and 2.
        iLifecycleStartActivity.startActivityFromFragment(intent, 3);
    }

    public static void launchPaymentFragment(ILifecycleStartActivity iLifecycleStartActivity, Context context, String appOrderId, String productId, String productName, String price, String callbackUrl, String customData, String serverId, String roleId, int payType, int payCoin, int freeCoin, String coinBalance, String customRechargeAmount, Bundle customOtherData) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(context, "com.obbedex.services.activity.LaunchActivity");
        intent.setComponent(componentName);
        intent.putExtra("launch_type", Const.LaunchType.PAY);
        intent.putExtra("app_order_id", appOrderId);
        intent.putExtra("product_id", productId);
        intent.putExtra("product_name", productName);
        intent.putExtra("price", price);
        intent.putExtra("callback_url", callbackUrl);
        intent.putExtra("custom_data", customData);
        intent.putExtra("server_id", serverId);
        intent.putExtra("role_id", roleId);
        intent.putExtra("pay_type", payType);
        intent.putExtra("pay_coin", payCoin);
        intent.putExtra("free_coin", freeCoin);
        // custom_other_data is put even when it is null. The two strings below are added only when
        // non-empty, so an empty value arrives as a missing extra.
        intent.putExtra("custom_other_data", customOtherData);
        if (!TextUtils.isEmpty(coinBalance)) {
            intent.putExtra("coin_balance", coinBalance);
        }
        if (!TextUtils.isEmpty(customRechargeAmount)) {
            intent.putExtra("custom_recharge_amount", customRechargeAmount);
        }
        iLifecycleStartActivity.startActivityFromFragment(intent, 1);
    }

    public static void launchSetting(ILifecycleStartActivity iLifecycleStartActivity, Context context) {
        if (iLifecycleStartActivity == null) {
            SdkLog.logErrorAll("launchSetting fail,fragment is null");
            return;
        }
        // Unlike launchMessage, starting the activity is wrapped so that any exception is logged
        // rather than passed to the caller.
        try {
            Intent intent = new Intent();
            ComponentName componentName = new ComponentName(context, "com.obbedex.services.activity.LaunchActivity");
            intent.setComponent(componentName);
            intent.putExtra("launch_type", Const.LaunchType.SETTING);
            iLifecycleStartActivity.startActivityFromFragment(intent, 2);
        } catch (Exception exception) {
            SdkLog.logException(exception);
        }
    }

    private void handlePaymentLaunch(Intent intent, Activity activity) {
        // PayData is built from the intent extras and stored with setOrder before any check, so it
        // is kept even on the cancel paths below.
        PayData payData = new PayData(intent);
        setOrder(payData);
        PayData.PayParam payParam = payData.getPayParam();
        // A source of from_web selects MODE_WEB; any other source, null included, uses mode 0.
        if ("from_web".equals(payParam.source)) {
            setMode(MODE_WEB);
        } else {
            setMode(0);
        }

        // A missing pay_type falls back to NEW_CONSUME.
        int payType = intent.getIntExtra("pay_type", Const.PayType.NEW_CONSUME);

        // An unconfirmed order ends with CANCELED and leaves the stored login untouched.
        if (!payData.isConfirmed()) {
            finishWithResult(PayResult.CANCELED, activity);
            return;
        }

        LoginInfo loginInfo = payData.getLoginInfo();
        // Two logins must both be valid: the one in PayData needs a token and a game uid, and the
        // SDK's active login also needs a matrix token. GoodsInfoFragment is built from the active
        // login.
        if (loginInfo != null && loginInfo.isLogin() && ValueChecker.isValid(payParam.token, payParam.gameUid)) {
            LoginInfo activeLogin = SdkManager.getInstance().getActiveLogin();
            boolean hasActiveLogin = activeLogin != null && ValueChecker.isValid(activeLogin.getToken(), activeLogin.getGameUid(), activeLogin.matrixToken);
            if (hasActiveLogin) {
                showFragment(GoodsInfoFragment.newInstance(activeLogin, payType), activity);
                return;
            }
        }

        // Any failed login check logs the user out as well as cancelling the order.
        logoutAndCancel(activity);
    }

    private void showPrivacyDialog(Intent intent, Activity activity) {
        Resources resources = activity.getResources();
        String content = intent.getStringExtra("launch_privacy_content");
        // In portrait the dialog is sized from the screen: a 1080 by 1920 display gives 918 by
        // 1267 pixels, since 1920 times 0.66 is 1267.2 and the cast truncates. Landscape uses
        // fixed dimen resources instead.
        int orientation = resources.getConfiguration().orientation;
        int dialogWidth;
        int dialogHeight;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            int screenWidth = windowManager.getDefaultDisplay().getWidth();
            int screenHeight = windowManager.getDefaultDisplay().getHeight();
            dialogWidth = (int) (screenWidth * 0.85F);
            dialogHeight = (int) (screenHeight * 0.66F);
        } else {
            dialogWidth = resources.getDimensionPixelOffset(ResourceUtil.getResourceId("dimen", "mumu_sdk_uc_privacy_dialog_width"));
            dialogHeight = resources.getDimensionPixelOffset(ResourceUtil.getResourceId("dimen", "mumu_sdk_uc_privacy_dialog_height"));
        }
        setDialogSize(dialogWidth, dialogHeight, activity);
        Fragment fragment = PrivacyCancelFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString("privacy_content", content);
        fragment.setArguments(bundle);
        setMode(MODE_PANEL);
        showFragment(fragment, activity);
    }

    private void logoutAndCancel(Activity activity) {
        // Clearing the login flag and calling onLogout run on the async runner; finishWithResult
        // below runs at once without waiting for them.
        runAsync(new Runnable() {
            @Override
            public void run() {
                LoginInfo loginInfo = SdkManager.getInstance().getActiveLogin();
                if (loginInfo != null) {
                    // The stored record is kept but saved again with its login flag cleared.
                    loginInfo.setLogin(false);
                    SdkManager.getInstance().saveLogin(loginInfo);
                }
                MuMuApiImpl.getInstance().getHandler().onLogout(205);
            }
        });
        finishWithResult(PayResult.CANCELED, activity);
    }

    private void showUserCenter(Intent intent, Activity activity) {
        Resources resources = activity.getResources();
        // The window is resized before the action is read, so an unknown or missing launch_action
        // still resizes it and refreshes user info but shows no fragment.
        setDialogSize(resources.getDimensionPixelOffset(ResourceUtil.getResourceId("dimen", "mumu_sdk_uc_dialog_width_new")), resources.getDimensionPixelOffset(ResourceUtil.getResourceId("dimen", "mumu_sdk_uc_dialog_height_new")), activity);
        BaseFragment baseFragment = null;
        String action = intent.getStringExtra("launch_action");
        if ("user_center".equals(action)) {
            baseFragment = UserCenterFragment.newInstance();
        } else if ("set_psw".equals(action)) {
            baseFragment = SetPasswordFragment.newInstance();
        } else if ("change_psw".equals(action)) {
            baseFragment = ChangePasswordFragment.newInstance();
        } else if ("change_mobile".equals(action)) {
            baseFragment = ChangePhoneFragment.newInstance();
        } else if ("feedback".equals(action)) {
            baseFragment = FeedbackFragment.newInstance();
        } else if ("my_message".equals(action)) {
            baseFragment = MessageFragment.newInstance();
        } else if ("coupon".equals(action)) {
            // The coupon action also records a usercenter_bubble event; wallet and coin_recharge
            // come from the same factory without one.
            EventTracker.track("usercenter_bubble");
            baseFragment = CouponFragmentFactory.create("coupon");
        } else if ("gift".equals(action)) {
            baseFragment = GiftFragment.newInstance();
        } else if ("wallet".equals(action)) {
            baseFragment = CouponFragmentFactory.create("wallet");
        } else if ("coin_recharge".equals(action)) {
            baseFragment = CouponFragmentFactory.create("coin_recharge");
        }
        if (baseFragment != null) {
            showFragment(baseFragment, activity);
        }
        runAsync(new Runnable() {
            @Override
            public void run() {
                // User info is refreshed off the main thread with a null argument, whereas
                // showSettingDialog refreshes in place with its activity.
                FloatingBallManager.getInstance().refreshUserInfo(null);
            }
        });
    }

    private void autoLogin(Activity activity) {
        // 640 by 420 go through UiScaleUtil, whose scale handleIntent updates just before
        // dispatch.
        setDialogSize(UiScaleUtil.scaledPixels(640), UiScaleUtil.scaledPixels(420), true, true, activity);
        // The login callback is registered before any branch below, so it is in place whichever
        // screen ends up handling the login.
        MuMuApiImpl.getInstance().registerLoginCallback();
        if (!SdkManager.getInstance().hasNoLogins()) {
            LoginInfo loginInfo = SdkManager.getInstance().getCurrentLogin();
            if (loginInfo != null) {
                // Only a current login that has a token and its login flag set is retried
                // silently. A saved login that is logged out, or no saved login at all, goes to
                // the login screen.
                if (!TextUtils.isEmpty(loginInfo.getToken()) && loginInfo.isLogin()) {
                    // Each of the three callbacks dismisses this dialog before the next screen is
                    // chosen.
                    final LoadingDialog loadingDialog = LoadingDialog.show(activity, activity.getString(ResourceUtil.getResourceId("string", "mumu_sdk_login_loading")));
                    LoginService.loginWithToken(activity, loginInfo.getToken(), new LoginService.LoginCallback() {
                        @Override
                        public void onSuccess(MuMuLoginInfo muMuLoginInfo) {
                            loadingDialog.dismiss();
                            onLoginSuccess(muMuLoginInfo, activity);
                        }

                        @Override
                        public void onFailure(String message) {
                            loadingDialog.dismiss();
                            // Both failure kinds fall back to the login screen, so the user can
                            // sign in by hand.
                            showDefaultFragment(activity);
                        }

                        @Override
                        public void onError(String message) {
                            loadingDialog.dismiss();
                            showDefaultFragment(activity);
                        }
                    });
                    return;
                }
                this.showDefaultFragment(activity);
                return;
            }
        }

        showDefaultFragment(activity);
    }

    private void showMessageCenter(Activity activity) {
        Resources resources = activity.getResources();
        setDialogSize(resources.getDimensionPixelOffset(ResourceUtil.getResourceId("dimen", "mumu_sdk_uc_dialog_width_new")), resources.getDimensionPixelOffset(ResourceUtil.getResourceId("dimen", "mumu_sdk_uc_dialog_height_new")), activity);
        Fragment fragment = MessageFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("from", 1);
        fragment.setArguments(bundle);
        setMode(MODE_PANEL);
        showFragment(fragment, activity);
    }

    private void showExitDialog(Activity activity) {
        Resources resources = activity.getResources();
        setDialogSize(resources.getDimensionPixelOffset(ResourceUtil.getResourceId("dimen", "mumu_sdk_exit_dialog_width")), resources.getDimensionPixelOffset(ResourceUtil.getResourceId("dimen", "mumu_sdk_exit_dialog_height")), activity);
        // The quit panel uses the exit dimen pair and, unlike the other panels, sets no mode.
        showFragment(ExitDialogFragment.newInstance(), activity);
    }

    private void showSettingDialog(Activity activity) {
        Resources resources = activity.getResources();
        // The two extra flags are true and false here, while the user centre and message centre
        // use the shorter overload.
        setDialogSize(resources.getDimensionPixelOffset(ResourceUtil.getResourceId("dimen", "mumu_sdk_uc_dialog_width_new")), resources.getDimensionPixelOffset(ResourceUtil.getResourceId("dimen", "mumu_sdk_uc_dialog_height_new")), true, false, activity);
        Fragment fragment = SettingsFragments.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("from", 1);
        fragment.setArguments(bundle);
        setMode(MODE_SETTINGS);
        // The account pages pop back to it by this tag; its entries go by the cached profile, which
        // is refreshed as the page opens, as the user centre's is.
        showFragment(fragment, true, "AccountManageFragment", activity);
        FloatingBallManager.getInstance().refreshUserInfo(activity);
    }

    public static void launchExitDialog(Activity activity) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(activity, "com.obbedex.services.activity.LaunchActivity");
        intent.setComponent(componentName);
        // handleIntent maps QUIT to showExitDialog.
        intent.putExtra("launch_type", Const.LaunchType.QUIT);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    private void showDefaultFragment(Activity activity) {
        // Saved shared accounts select the shared-login screen over the plain login screen.
        boolean hasSharedAccounts = ShareLoginManager.AccountStore.hasAccounts();
        setBusy(true, 300);
        Fragment fragment;
        Bundle bundle;
        if (hasSharedAccounts) {
            fragment = new ShareLoginFragment();
            // The launching intent's extras are forwarded. This path creates an empty bundle when
            // there are none, so that EXTRA_FROM can be set to 0.
            bundle = activity.getIntent().getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putInt(BaseFragment.EXTRA_FROM, 0);
        } else {
            fragment = new LoginFragment();
            // The plain login screen gets the extras unchanged, which may be null.
            bundle = activity.getIntent().getExtras();
        }
        fragment.setArguments(bundle);
        showFragment(fragment, activity);
    }

    @Override
    public void handleIntent(Intent intent, Activity activity) {
        // A null activity or intent is ignored and nothing is shown.
        if (activity == null) {
            return;
        }
        if (intent == null) {
            return;
        }

        // The scale is refreshed first because autoLogin sizes its dialog with
        // UiScaleUtil.scaledPixels.
        UiScaleUtil.updateScaleFromContext(activity);
        // A missing extra reads as -1, and like any unknown type it goes to the login screen.
        int launchType = intent.getIntExtra("launch_type", Const.LaunchType.INVALID);
        switch (launchType) {
            case Const.LaunchType.LOGIN:
                autoLogin(activity);
                return;
            case Const.LaunchType.PAY:
                handlePaymentLaunch(intent, activity);
                return;
            case Const.LaunchType.USER_CENTER:
                showUserCenter(intent, activity);
                return;
            case Const.LaunchType.QUIT:
                showExitDialog(activity);
                return;
            case Const.LaunchType.SETTING:
                showSettingDialog(activity);
                return;
            case Const.LaunchType.MESSAGE:
                showMessageCenter(activity);
                return;
            case Const.LaunchType.PRIVACY:
                showPrivacyDialog(intent, activity);
                return;
            default:
                showDefaultFragment(activity);
        }
    }

    @Override
    public void onLaunched(Intent intent, Activity activity) {
        // After the base class, the controller is marked active and storeModel is started;
        // onDestroy undoes these with setActive(false) and onActivityDestroyed.
        super.onLaunched(intent, activity);
        setActive(true, activity);
        storeModel.onActivityCreated();
    }

    /**
     * The same callback instance is returned on every call.
     */
    public HandlerHost getCallback() {
        return launchCallback;
    }

    @Override
    public void onCreate(Bundle bundle, Activity activity) {
        super.onCreate(bundle, activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        // Removes the controller from ActivityRecordManager, where ExitDialogFragment looks up the
        // record for its activity.
        ActivityRecordManager.getInstance().unregister(this);
        SdkLog.logDebugAll("LaunchActivity onDestroy");
        setActive(false, activity);
        // A failure while stopping storeModel is printed and not rethrown, so destruction
        // continues.
        try {
            storeModel.onActivityDestroyed();
            // A null token removes every pending callback and message on the main handler.
            mainHandler.removeCallbacksAndMessages(null);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onLowMemory(Activity activity) {
        super.onLowMemory(activity);
        // Low memory also calls WebViewHandler.destroy after the base handling.
        WebViewHandler.destroy();
    }
}
