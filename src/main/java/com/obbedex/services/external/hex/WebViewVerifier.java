/*
 * Decides whether the system WebView is too old for the SDK's pages and offers its upgrade through
 * a store link. isCheckEnabled compares the WebView's major version with MIN_MAJOR_VERSION,
 * isUpgradeNeeded tells whether any app can open that link, and openUpgrade starts it; all three
 * read the current WebView package afresh.
 */
package com.obbedex.services.external.hex;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;

/**
 * Checks the system WebView: pages need at least MIN_MAJOR_VERSION of it. An older WebView turns
 * the check on; the upgrade is offered when an app can open the WebView's store page.
 */
public class WebViewVerifier {
    public static final int MIN_MAJOR_VERSION = 60;

    /**
     * Any Throwable from the platform call is logged and gives null, which the callers treat as no
     * WebView known.
     */
    private static PackageInfo currentPackage() {
        try {
            return WebView.getCurrentWebViewPackage();
        } catch (Throwable e) {
            SdkLog.logException(e);
            return null;
        }
    }

    private static Intent upgradeIntent(PackageInfo info) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + info.packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static boolean isCheckEnabled() {
        PackageInfo info = currentPackage();
        if (info == null || info.versionName == null) {
            return false;
        }
        try {
            // "59.0.1" splits to "59", which is below 60, so the check turns on; a non-numeric
            // major part turns it off.
            return Integer.parseInt(info.versionName.split("\\.")[0]) < MIN_MAJOR_VERSION;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isUpgradeNeeded(Context context) {
        PackageInfo info = currentPackage();
        // This checks only that some app can open the link, not the version; isCheckEnabled
        // decides whether the WebView is too old.
        return info != null && upgradeIntent(info).resolveActivity(context.getPackageManager()) != null;
    }

    public static void openUpgrade(Context context) {
        PackageInfo info = currentPackage();
        if (info == null) {
            return;
        }
        try {
            context.startActivity(upgradeIntent(info));
        } catch (ActivityNotFoundException e) {
            SdkLog.logException(e);
        }
    }
}
