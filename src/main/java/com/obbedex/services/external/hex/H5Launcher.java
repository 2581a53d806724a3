/*
 * Opens web pages in a dedicated launch activity and handles the intents that activity receives.
 * The static helpers build an intent that names the activity by class name and carries either a
 * launch_type of 0 plus a url, or a launch_type of 3 plus a launch_action. On the activity side,
 * handleIntent reads those extras. Type 0 with a URL shows that page, type 3 maps the action to a
 * URL kept in SdkPrefs, and anything else finishes the activity. onCreate sets created and
 * schedules web view setup with no delay.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obbedex.services.view.FloatingBallManager;

public class H5Launcher extends ActivityApi {

    public H5Launcher(Activity activity) {
        super(activity);
    }

    /**
     * Passing 0, 0 to overridePendingTransition turns off the opening animation.
     */
    public static void startActionActivity(Activity activity, String action) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(activity, "com.obbedex.services.activity.H5LaunchActivity"));
        intent.putExtra("launch_type", 3);
        intent.putExtra("launch_action", action);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void launchUrl(Context context, String url) {
        // A null or empty URL starts nothing.
        if (TextUtils.isEmpty(url)) return;

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, "com.obbedex.services.activity.H5LaunchActivity"));
        intent.putExtra("launch_type", 0);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * Both wallet and coin_recharge open the wallet URL, and an action that matches none of the
     * branches shows no page. The user info refresh is posted whatever the action was.
     */
    private void handleLaunchAction(Intent intent, Activity activity) {
        String action = intent.getStringExtra("launch_action");

        if ("user_center".equals(action)) {
            String url = SdkPrefs.getEntryUrl();
            showPage(H5ViewProvider.forUrl(url), activity);

        } else if ("coupon".equals(action)) {
            String url = SdkPrefs.getCouponUrl();
            showPage(H5ViewProvider.forUrl(url), activity);

        } else if ("gift".equals(action)) {
            String url = SdkPrefs.getGiftUrl();
            showPage(H5ViewProvider.forUrl(url), activity);

        } else if ("wallet".equals(action) || "coin_recharge".equals(action)) {
            String url = SdkPrefs.getWalletUrl();
            showPage(H5ViewProvider.forUrl(url), activity);
        }

        post(new Runnable() {
            @Override
            public void run() {
                FloatingBallManager.getInstance().refreshUserInfo(null);
            }
        });
    }

    @Override
    public void handleIntent(Intent intent, Activity activity) {
        // A missing launch_type reads as 0, so an intent with only a url extra takes the page
        // branch.
        int launchType = intent.getIntExtra("launch_type", 0);
        String url = intent.getStringExtra("url");
        // cancelable defaults to true and is used only by the type 0 branch.
        boolean cancelable = intent.getBooleanExtra("cancelable", true);

        switch (launchType) {
            case 0:
                if (url != null && !TextUtils.isEmpty(url)) {
                    showPage(H5ViewProvider.forUrl(url, cancelable), activity);
                    return;
                }
                break;
            case 3:
                handleLaunchAction(intent, activity);
                return;
            default:
                break;
        }

        // Reached for type 0 without a usable URL and for any type other than 0 or 3, when there
        // is nothing to show.
        finishActivity(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        super.onCreate(savedInstanceState, activity);
        created = true;
        WebViewHandler.scheduleCreate(activity, 0L);
    }
}
