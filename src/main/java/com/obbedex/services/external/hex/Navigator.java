package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Opens links from pages: SDK routes and web addresses through SchemeRouter, and web pages for a
 * result in H5LaunchActivity.
 */
public class Navigator {

    public static void openLink(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        SchemeRouter.routeUrl(context, url, null);
    }

    /**
     * The page's activity answers the caller's onActivityResult with requestCode when it closes.
     */
    public static void openWebPage(Activity activity, String url, int requestCode) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(activity, "com.obbedex.services.activity.H5LaunchActivity"));
        intent.putExtra("launch_type", 0);
        intent.putExtra("url", url);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
    }
}
