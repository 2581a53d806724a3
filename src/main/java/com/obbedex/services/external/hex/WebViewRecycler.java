/*
 * Tears down a WebViewEx by detaching it from its parent ViewGroup, then stopping its load,
 * clearing history and child views and destroying it; any exception is logged and swallowed.
 */
package com.obbedex.services.external.hex;

import android.view.ViewGroup;

import com.obbedex.services.view.webview.WebViewEx;

/**
 * Frees a WebViewEx that is no longer used; null is ignored.
 */
public class WebViewRecycler {

    public static void release(WebViewEx webView) {
        if (webView == null) {
            return;
        }
        try {
            // Detach first, so the layout no longer holds a destroyed view.
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.stopLoading();
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
        } catch (Exception e) {
            SdkLog.logException(e);
        }
    }
}
