package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.widget.FrameLayout;

import com.obbedex.services.core.Const;
import com.obbedex.services.core.GeneralLifecycleFragment;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.core.lifecycle.LaunchLifecycleView;
import com.obbedex.services.core.lifecycle.LifecycleViewProvider;
import com.obbedex.services.view.webview.WebViewEx;

/**
 * A web page of the SDK, shown on the overlay stack or, through forUrl, as a fragment of
 * H5LaunchActivity. It reads "url" and "cancelable" from its arguments.
 */
public class H5ViewProvider extends LifecycleViewProvider {
    private WebViewEx webView;
    private boolean cancelable = true;

    public H5ViewProvider() {
    }

    public static Fragment forUrl(String url, boolean cancelable) {
        Bundle bundle = new Bundle();
        bundle.putString(LaunchLifecycleView.PARAM_URL, url);
        bundle.putBoolean(LaunchLifecycleView.PARAM_CANCELABLE, cancelable);
        return GeneralLifecycleFragment.newInstance(H5ViewProvider.class, bundle);
    }

    public static Fragment forUrl(String url) {
        return forUrl(url, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        FrameLayout root = new FrameLayout(activity);
        // On the stack the page takes the stack's shared WebView; a fragment page has its own.
        webView = isInLifecycleMode() ? MuMuApiImpl.getStack().acquireWebView(activity) : WebViewPool.getInstance().obtain(activity);
        root.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webView.setDelegate(new PageDelegate());
        Bundle args = getArguments();
        if (args != null) {
            cancelable = args.getBoolean(LaunchLifecycleView.PARAM_CANCELABLE, true);
            loadUrl(args.getString(LaunchLifecycleView.PARAM_URL));
        }
        return root;
    }

    public void loadUrl(String url) {
        if (webView != null && !TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * Back goes back in the page's history first; a page that is not cancelable keeps back.
     */
    @Override
    public boolean onBackPressed() {
        if (webView != null && webView.goBackSkippingBlank()) {
            return true;
        }
        return !cancelable;
    }

    @Override
    public void onDestroyView() {
        if (webView == null) {
            return;
        }
        webView.setDelegate(null);
        if (isInLifecycleMode()) {
            // The stack releases its shared WebView itself.
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
        } else {
            WebViewRecycler.release(webView);
        }
        webView = null;
    }

    private static int toInt(String value, int def) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * The page's commands that open the SDK's own screens; their results come back to this page.
     */
    private final class PageDelegate extends WebViewDelegate {
        @Override
        public void closeWindow(String... params) {
            dismiss();
        }

        @Override
        public boolean hostPay(H5PayRequest r, JsPromptResult prompt) {
            LaunchController.launchPaymentFragment(H5ViewProvider.this, getActivity(), r.appOrderId, r.productId, r.productName, r.price, r.callbackUrl, r.customData, r.serverId, r.roleId,
                    toInt(r.payType, 1), toInt(r.payCoin, 0), toInt(r.freeCoin, 0), r.coinBalance, r.customRechargeAmount, r.extras);
            prompt.confirm();
            return true;
        }

        /** The second verification's answer (VerifyUtil): the new body, or none when cancelled. */
        @Override
        public void onVerify(String... params) {
            String body = params != null && params.length > 0 ? params[0] : "";
            MuMuApiImpl.getInstance().getHandler().onVerify(!TextUtils.isEmpty(body), body);
            dismiss();
        }

        @Override
        public void goToMessagePage() {
            LaunchController.launchMessage(H5ViewProvider.this, getActivity());
        }

        @Override
        public void goToSettingPage() {
            LaunchController.launchSetting(H5ViewProvider.this, getActivity());
        }

        @Override
        public void goToFeedbackPage(String recordNumber) {
            openAccountPage("feedback");
        }

        /** The mobile-change flow, as the settings page's 手机号码 entry opens it. */
        @Override
        public void jumpToMobileChangePage(String... params) {
            openAccountPage("change_mobile");
        }

        private void openAccountPage(String action) {
            Bundle bundle = new Bundle();
            bundle.putString("launch_action", action);
            LaunchController.launchWithTypeAndExtras(getActivity(), Const.LaunchType.USER_CENTER, bundle);
        }
    }
}
