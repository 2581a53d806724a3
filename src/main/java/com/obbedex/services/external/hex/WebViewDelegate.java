/*
 * Gives every BridgeDelegate method an empty body or a false result, so a subclass overrides only
 * the calls it needs. The one exception is onReceivedError, which passes its four arguments
 * unchanged to onLoadError. onLoadError is a hook of this class, not of the interface.
 */
package com.obbedex.services.external.hex;

import android.graphics.Bitmap;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

/**
 * A BridgeDelegate that ignores every call, for pages that want only a few of them. A load error
 * reaches onLoadError.
 */
public class WebViewDelegate implements BridgeDelegate {

    /**
     * Not declared by BridgeDelegate; it is reached only through onReceivedError. A subclass that
     * overrides onReceivedError without calling super no longer receives it.
     */
    public void onLoadError(WebView view, int errorCode, String desc, String failingUrl) {
    }

    @Override
    public void onReceivedError(WebView webview, int errorCode, String desc, String url) {
        // The arguments are passed on in the same order; url becomes failingUrl.
        onLoadError(webview, errorCode, desc, url);
    }

    @Override
    public void onPageStarted(WebView webview, String url, Bitmap icon) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webview, String url) {
        // Returns false, like onJsPrompt, shouldOpenExternally and hostPay; a subclass that wants
        // any other answer must override these.
        return false;
    }

    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result) {
        // The prompt result is left untouched; neither confirm nor cancel is called on it.
        return false;
    }

    @Override
    public boolean shouldOpenExternally(String url) {
        return false;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }

    /**
     * The payment request and the prompt are not touched; only false is returned.
     */
    @Override
    public boolean hostPay(H5PayRequest payRequest, JsPromptResult prompt) {
        return false;
    }

    @Override
    public void goToFeedbackPage(String recordNumber) {
    }

    @Override
    public void goToMessagePage() {
    }

    @Override
    public void goToSettingPage() {
    }

    /**
     * The string-argument methods from here to the end ignore their parameters, whatever their
     * number, including none.
     */
    @Override
    public void changeNavigationTitle(String... params) {
    }

    @Override
    public void alert(String... params) {
    }

    @Override
    public void closeWindow(String... params) {
    }

    @Override
    public void jumpLink(String... params) {
    }

    @Override
    public void jumpToMobileChangePage(String... params) {
    }

    @Override
    public void noMoreDisplay(String... params) {
    }

    @Override
    public void onCopy(String... params) {
    }

    @Override
    public void onError(String... params) {
    }

    @Override
    public void onHandleUri(String... params) {
    }

    @Override
    public void onMobileBindRelatedAccount(String... params) {
    }

    @Override
    public void onMobileChanged(String... params) {
    }

    @Override
    public void onPayFinished(String... params) {
    }

    @Override
    public void onPayRedirect(String... params) {
    }

    @Override
    public void onQRCodeLogin(String... params) {
    }

    @Override
    public void onTokenRefresh(String... params) {
    }

    @Override
    public void onUrsMobileLogin(String... params) {
    }

    @Override
    public void onUserLogin(String... params) {
    }

    @Override
    public void onUserLogout(String... params) {
    }

    /**
     * A subclass that needs the verification parameters must override this, since here they are
     * dropped.
     */
    @Override
    public void onVerify(String... params) {
    }

    @Override
    public void onVerifyRelatedMobile(String... params) {
    }

    @Override
    public void openLinkInNativeBrowser(String... params) {
    }

    @Override
    public void setBackButton(String... params) {
    }

    @Override
    public void toast(String... params) {
    }

    /**
     * Like the others, does nothing unless a subclass overrides it.
     */
    @Override
    public void userCenter(String... params) {
    }
}
