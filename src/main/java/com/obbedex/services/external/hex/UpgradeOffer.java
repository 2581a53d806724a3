/*
 * Handles both steps of the upgrade flow. UpgradeManager hands the check result to onHandle, which
 * shows a dialog with the version and any tips; the positive button registers this object as a
 * download listener and starts the download. When the download completes or fails, the object
 * removes itself as a listener on the main thread. It then either installs the package from the
 * activity it holds or shows the error as a toast. The start, progress, pause and resume callbacks
 * do nothing.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * Offers the update the upgrade check found; once accepted it is downloaded and the install
 * screen opens.
 */
public class UpgradeOffer implements UpgradeManager.UpgradeInfoHandler, UpgradeManager.UpgradeListener {
    private final Activity activity;
    private UpgradeInfo upgradeInfo;

    public UpgradeOffer(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onHandle(UpgradeEnvelope upgradeEnvelope) {
        // Kept in a field because the button's click listener reads it later.
        upgradeInfo = upgradeEnvelope.getUpgradeInfo();
        // No dialog is shown when there are no package details or when the activity is finishing.
        if (upgradeInfo == null || activity.isFinishing()) {
            return;
        }
        String message = activity.getString(ResourceUtil.getResourceId("string", "mumu_sdk_upgrade_offer"), upgradeInfo.getVersion());
        // Tips go on a new line after the version text; null tips add nothing.
        if (upgradeInfo.getTips() != null) {
            message = message + "\n" + upgradeInfo.getTips();
        }
        new DialogBuilder.Builder(activity)
                .setMessage(message)
                .setPositiveButton(ResourceUtil.getResourceId("string", "mumu_sdk_upgrade_now"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Registered before the download starts, so even a quick completion or
                        // error reaches this object.
                        UpgradeManager.manager.addListener(UpgradeOffer.this);
                        UpgradeManager.manager.startDownload(upgradeInfo, false);
                    }
                })
                .setNegativeButton(ResourceUtil.getResourceId("string", "mumu_sdk_upgrade_later"), null)
                .show();
    }

    @Override
    public void onDownloadComplete() {
        // Posted to the main looper, so the listener removal and the install run there whatever
        // thread reports completion.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UpgradeManager.manager.removeListener(UpgradeOffer.this);
                UpgradeManager.manager.installApk(activity);
            }
        });
    }

    @Override
    public void onError(final int errorCode, final String msg) {
        // Also posted to the main thread, which the toast and the listener removal need.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UpgradeManager.manager.removeListener(UpgradeOffer.this);
                ToastUtil.showToast(activity, msg);
            }
        });
    }

    @Override
    public void onStart(UpgradeInfo upgradeInfo) {
    }

    @Override
    public void onProgress(long progress, long total) {
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onResumed() {
    }
}
