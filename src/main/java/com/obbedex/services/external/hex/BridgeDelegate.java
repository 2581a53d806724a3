/*
 * Declares the calls a WebViewEx page can make into the SDK, one method per event or command, for
 * an implementer to fill in. The page-load methods take the WebView and url; the bridge commands
 * take only strings.
 */
package com.obbedex.services.external.hex;

import android.graphics.Bitmap;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

/**
 * What a page in WebViewEx can ask of the SDK: the page-load events, the prompt commands, and the
 * JavaScript commands, which take their arguments as (arg1, arg2).
 */
public interface BridgeDelegate {
    void onReceivedError(WebView webview, int errorCode, String desc, String url);

    void onPageStarted(WebView webview, String url, Bitmap icon);

    boolean shouldOverrideUrlLoading(WebView webview, String url);

    /**
     * An implementation that handles the prompt must end it with result.confirm or cancel, or the
     * page's prompt call stays waiting.
     */
    boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result);

    boolean shouldOpenExternally(String url);

    void onReceivedTitle(WebView view, String title);

    void onPageFinished(WebView view, String url);

    /**
     * Receives the prompt as well, so the pay command can be answered through it.
     */
    boolean hostPay(H5PayRequest payRequest, JsPromptResult prompt);

    void goToFeedbackPage(String recordNumber);

    void goToMessagePage();

    void goToSettingPage();

    /**
     * Any count of strings is accepted, none included; the interface does not fix the array
     * length.
     */
    void changeNavigationTitle(String... params);

    void alert(String... params);

    void closeWindow(String... params);

    void jumpLink(String... params);

    void jumpToMobileChangePage(String... params);

    void noMoreDisplay(String... params);

    void onCopy(String... params);

    void onError(String... params);

    void onHandleUri(String... params);

    void onMobileBindRelatedAccount(String... params);

    void onMobileChanged(String... params);

    void onPayFinished(String... params);

    void onPayRedirect(String... params);

    void onQRCodeLogin(String... params);

    void onTokenRefresh(String... params);

    void onUrsMobileLogin(String... params);

    void onUserLogin(String... params);

    void onUserLogout(String... params);

    void onVerify(String... params);

    void onVerifyRelatedMobile(String... params);

    void openLinkInNativeBrowser(String... params);

    void setBackButton(String... params);

    void toast(String... params);

    void userCenter(String... params);
}
