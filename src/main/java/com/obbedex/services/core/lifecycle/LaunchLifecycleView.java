/*
 * Opens web pages in the shared view stack. A launch reuses the top H5ViewProvider when it is
 * still in lifecycle mode, loading the new URL into it. Otherwise it pushes a new provider whose
 * arguments carry the URL and the cancelable flag. The user-center entry maps a tab name to a
 * stored URL. After launching, it queues a refresh of the floating ball's user info to run when
 * the stack is dismissed.
 */
package com.obbedex.services.core.lifecycle;

import android.os.Bundle;
import android.text.TextUtils;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.hex.H5ViewProvider;
import com.obbedex.services.external.hex.SdkLog;
import com.obbedex.services.external.hex.SdkPrefs;
import com.obbedex.services.view.FloatingBallManager;

public class LaunchLifecycleView {
    public static final String PARAM_CANCELABLE = "cancelable";
    public static final String PARAM_URL = "url";

    public static void launch(String url) {
        launch(url, true);
    }
    public static void launch(String url, boolean cancelable) {
        openH5ViewInLiveStack(url, cancelable);
    }

    /**
     * An unknown tab leaves page empty, so nothing is launched and no refresh is queued. "wallet"
     * and "coin_recharge" open the same URL.
     */
    public static void launchUserCenter(String tab) {
        String page = "";
        if ("user_center".equals(tab)) {
            page = SdkPrefs.getEntryUrl();
        } else if ("coupon".equals(tab)) {
            page = SdkPrefs.getCouponUrl();
        } else if ("gift".equals(tab)) {
            page = SdkPrefs.getGiftUrl();
        } else if ("wallet".equals(tab)
                || "coin_recharge".equals(tab)) {
            page = SdkPrefs.getWalletUrl();
        }
        if (!TextUtils.isEmpty(page)) {
            launch(page, true);
            MuMuApiImpl.getStack().runOnDismiss(new RefreshBall());
        }
    }

    private static void openH5ViewInLiveStack(String url, boolean cancelable) {
        LifecycleViewStack stack = MuMuApiImpl.getStack();
        // Without a root activity the stack cannot host a view, so the request is logged and
        // dropped.
        if (stack.getRootActivity() == null) {
            SdkLog.logErrorAll("LifeViewStack activity is null" + stack);
            return;
        }
        LifecycleViewProvider top = stack.getTop();
        if (top instanceof H5ViewProvider) {
            // A top H5 view in fragment mode is not reused; a new provider is pushed instead.
            if (top.isInLifecycleMode()) {
                H5ViewProvider h5View = (H5ViewProvider) top;
                h5View.loadUrl(url);
                h5View.setCancelable(cancelable);
                return;
            }
        }

        // When the stack attaches the provider, this bundle becomes the Bundle argument of its
        // onCreateView.
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_URL, url);
        bundle.putBoolean(PARAM_CANCELABLE, cancelable);
        H5ViewProvider provider = new H5ViewProvider();
        provider.setArguments(bundle);
        stack.enter(provider);
    }

    /**
     * Runs from the stack's closeAll, after every view has been removed.
     */
    private final static class RefreshBall implements Runnable {
        @Override
        public void run() {
            FloatingBallManager.getInstance().refreshUserInfo(null);
        }
    }
}
