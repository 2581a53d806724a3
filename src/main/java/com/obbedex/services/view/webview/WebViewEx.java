/*
 * Configures a WebView subclass in every constructor and routes its page events through a
 * JsBridgeDelegate, to which setDelegate attaches an outer BridgeDelegate. The view client records
 * timings and sends URLs the bridge marks as external to an Android VIEW intent. It can also
 * answer requests from WebViewPool. The chrome client treats JS alerts as bridge commands and
 * passes prompts on. Each page start re-arms a ScriptInjectGate, and the bridge script is injected
 * once per load, on the first progress update above 25 or at page finish, whichever comes first.
 * callJs lets native code call page functions with JSON or quoted string arguments.
 */
package com.obbedex.services.view.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obbedex.services.external.hex.BridgeDelegate;
import com.obbedex.services.external.hex.DialogBuilder;
import com.obbedex.services.external.hex.ResourceUtil;
import com.obbedex.services.external.hex.SdkLog;
import com.obbedex.services.external.hex.TimeKeeper;
import com.obbedex.services.external.hex.WebViewPool;
import com.obbedex.services.external.hex.ConfigUtil;
import com.obbedex.services.external.hex.WebViewVerifier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewEx extends WebView {

    /**
     * Shared by both clients: BridgeViewClient resets it on page start, and both clients ask it
     * before injecting the script.
     */
    private final ScriptInjectGate injectGate = new ScriptInjectGate();
    private JsBridgeDelegate delegate;

    public WebViewEx(Context context) {
        super(context);
        initWebView(context);
    }

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView(context);
    }

    public WebViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView(context);
    }

    /**
     * Creates the bridge before the clients are installed, so the delegate field is set whenever a
     * client callback runs. JavaScript must stay enabled because the bridge script and callJs
     * depend on it. The app cache is capped at 1024 * 1024 * 16 = 16,777,216 bytes in the
     * application cache directory. Mixed content is never allowed, so an https page will not load
     * http subresources.
     */
    private void initWebView(Context context) {
        delegate = new JsBridgeDelegate(context);

        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        getSettings().setAllowUniversalAccessFromFileURLs(true);
        getSettings().setAppCacheMaxSize(1024 * 1024 * 16);
        getSettings().setAppCacheEnabled(true);
        getSettings().setAllowFileAccess(false);
        getSettings().setDefaultTextEncodingName("UTF-8");
        getSettings().setDomStorageEnabled(true);
        getSettings().setAppCachePath(getContext().getApplicationContext().getCacheDir().getAbsolutePath());
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new BridgeChromeClient());
        setWebViewClient(new BridgeViewClient());
        getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }

    private void evaluateJs(String js, ValueCallback<String> resultCallback) {
        evaluateJsWithCallback(js, resultCallback);
    }

    // Arguments that are valid JSON are passed as-is, anything else as a quoted and escaped string
    private String formatJsArgs(String... args) {
        StringBuilder token = new StringBuilder();
        // Example: arguments hello and {"a":1} become "hello" , {"a":1}, and an empty argument
        // becomes "".
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (!isJsonString(arg)) {
                token.append(JSONObject.quote(arg));
            } else {
                token.append(arg);
            }
            if (i != args.length - 1) {
                token.append(" , ");
            }
        }
        return token.toString();
    }

    /**
     * Only object or array text counts as JSON. Text starting with [ must parse as a JSONArray and
     * anything else as a JSONObject, so 42 or true fails here and is passed to the page as the
     * string "42" or "true".
     */
    private boolean isJsonString(String str) {
        if (TextUtils.isEmpty(str)) return false;
        try {
            if (str.startsWith("[")) {
                new JSONArray(str);
            } else {
                new JSONObject(str);
            }
            return true;
        } catch (JSONException jsonException) {
            return false;
        }
    }

    /**
     * Builds text such as javascript:showMsg("hi" , [1,2]) and runs it with evaluateJavascript. In
     * evaluated script the javascript: prefix parses as a statement label, so the call itself
     * still runs.
     */
    public void callJs(String func, ValueCallback<String> resultCallback, String... args) {
        StringBuilder buf = new StringBuilder();
        buf.append("javascript:" + func);
        if (args == null || args.length == 0) {
            buf.append("()");
        } else {
            buf.append("(").append(formatJsArgs(args)).append(")");
        }
        evaluateJs(buf.toString(), resultCallback);
    }

    private void loadUrlRaw(String url) {
        loadUrl(url);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void evaluateJsWithCallback(String js, final ValueCallback<String> resultCallback) {
        evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                if (resultCallback != null) {
                    resultCallback.onReceiveValue(s);
                }
            }
        });
    }

    // Goes back in history, skipping a blank placeholder entry if one precedes the current page
    public boolean goBackSkippingBlank() {
        // currentIndex below actually holds the index of the entry one step back. Example: with
        // history [A, about:blank, B] and B current, index 1 is blank, so goBackOrForward(-2)
        // lands on A. A blank entry at index 0 has nothing before it, so false is returned without
        // moving. The blank entries are about:blank and an empty base64 data URL.
        if (this.canGoBack()) {
            WebBackForwardList list = copyBackForwardList();
            int size = list.getSize();
            int currentIndex = list.getCurrentIndex() - 1;
            if (size <= 0 || currentIndex < 0) {
                return false;
            }

            WebHistoryItem historyItem = list.getItemAtIndex(currentIndex);
            if (historyItem == null) {
                return false;
            }
            String historyUrl = historyItem.getUrl();
            if (!"data:text/html;charset=utf-8;base64,".equals(historyUrl) && !"about:blank".equals(historyUrl)) {
                goBack();
                return true;
            } else if (currentIndex == 0) {
                return false;
            }

            this.goBackOrForward(-2);
            return true;
        }

        return false;
    }

    @Override
    public final void addJavascriptInterface(Object o, String s) {
        super.addJavascriptInterface(o, s);
    }

    /**
     * Runs only when WebViewVerifier's check is enabled, and both branches show the same
     * need-upgrade message. Only when an upgrade is needed does the positive button open the
     * upgrade flow and a cancel button appear; otherwise a single confirm button closes it.
     * Exceptions are printed, not passed to SdkLog.
     */
    public void showUpgradeDialog() {
        try {
            if (WebViewVerifier.isCheckEnabled()) {
                boolean webviewUpgradeNeeded = WebViewVerifier.isUpgradeNeeded(getContext());
                DialogBuilder.Builder dialog;
                if (webviewUpgradeNeeded) {
                    dialog = new DialogBuilder.Builder(getContext())
                            .setMessage(ResourceUtil.getString("string", "mumu_sdk_webview_verify_need_upgrade"))
                            .setPositiveButton(ResourceUtil.getString("string", "mumu_sdk_webview_verify_upgrade"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    WebViewVerifier.openUpgrade(WebViewEx.this.getContext());
                                }
                            })
                            .setNegativeButton(ResourceUtil.getString("string", "mumu_sdk_webview_verify_cancel"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                } else {
                    dialog = new DialogBuilder.Builder(getContext())
                            .setMessage(ResourceUtil.getString("string", "mumu_sdk_webview_verify_need_upgrade"))
                            .setPositiveButton(ResourceUtil.getString("string", "mumu_sdk_alert_confirm"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                }

                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike callJs there is no result callback, and the overridden loadUrl logs the whole script
     * text.
     */
    public final void runJs(String js) {
        loadUrl("javascript:" + js);
    }

    @Override
    public final void loadUrl(String url) {
        SdkLog.logDebugAll("loading url:" + url);
        super.loadUrl(url);
    }

    /**
     * Attaches the outer delegate inside the bridge rather than replacing it, so the bridge's
     * local handling of alert, copy, toast and the other commands stays in place.
     */
    public final void setDelegate(BridgeDelegate delegate) {
        this.delegate.setDelegate(delegate);
    }

    private final class BridgeViewClient extends WebViewClient {
        /**
         * Starts a VIEW intent only from an Activity context that is not finishing, and logs when
         * no app can handle the URL. In every case the bridge's openLinkInNativeBrowser is then
         * called with the URL as its only argument.
         */
        private void openExternalUrl(String url) {
            if (getContext() instanceof Activity) {
                Activity activity = (Activity) getContext();
                if (!TextUtils.isEmpty(url) && activity != null && !activity.isFinishing()) {
                    try {
                        WebViewEx.this.getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (ActivityNotFoundException exception) {
                        SdkLog.logException(exception);
                    }
                }

            }

            delegate.openLinkInNativeBrowser(url);
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // Resends form data on resubmission, where WebViewClient's default is not to resend.
            resend.sendToTarget();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The prefix test matches both http and https, so timing marks skip data:, about: and
            // javascript: URLs.
            if (url != null && url.startsWith("http")) {
                TimeKeeper.getInstance().mark("onPageFinished", url);
            }

            delegate.onPageFinished(view, url);
            // Passing 100 always clears the threshold, so page finish injects unless a progress
            // update already did for this load.
            if (injectGate.shouldInject(view, 100)) {
                runJs(delegate.getBridgeScript(getContext()));
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (url != null && url.startsWith("http")) {
                TimeKeeper.getInstance().mark("onPageStarted", url);
            }

            super.onPageStarted(view, url, favicon);
            // Re-arms injection for each navigation before the external check, including loads
            // that are then stopped.
            injectGate.reset();

            // A URL the bridge marks as external stops this load and goes to openExternalUrl, and
            // the outer delegate's onPageStarted is then skipped.
            if (delegate.shouldOpenExternally(url)) {
                view.stopLoading();
                openExternalUrl(url);
            } else {
                delegate.onPageStarted(view, url, favicon);
            }

            // Loads the script at page start so that injection during progress usually finds it
            // cached.
            delegate.ensureScriptLoaded(getContext());
        }

        @Override
        public void onReceivedError(WebView webview, int errorCode, String desc, String url) {
            super.onReceivedError(webview, errorCode, desc, url);
            delegate.onReceivedError(webview, errorCode, desc, url);
        }

        /**
         * On API 23 and up, only main-frame failures bring up the upgrade dialog, and subresource
         * failures are just reported. getDescription returns a CharSequence, hence String.valueOf.
         */
        @TargetApi(23)
        @Override
        public void onReceivedError(WebView webview, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(webview, request, error);
            String url = request.getUrl().toString();
            int errorCode = error.getErrorCode();
            String description = String.valueOf(error.getDescription());
            delegate.onReceivedError(webview, errorCode, description, url);
            if (request.isForMainFrame()) {
                WebViewEx.this.showUpgradeDialog();
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            SdkLog.logDebug("WebViewEx", "shouldInterceptRequest1: url = " + url);
            // The pool is consulted unless ConfigUtil disables interception, and a null from the
            // pool falls back to normal loading.
            if (!ConfigUtil.isInterceptDisabled()) {
                WebResourceResponse response = WebViewPool.getInstance().findResponse(url);
                if (response != null) {
                    return response;
                }
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // This overload tries the pool only for requests whose method is not GET. GET requests
            // go straight to the default handling.
            if (!ConfigUtil.isInterceptDisabled() && !"GET".equals(request.getMethod())) {
                String url = request.getUrl().toString();
                SdkLog.logDebugAll("WebViewEx", "shouldInterceptRequest2: url = " + url);
                WebResourceResponse response = WebViewPool.getInstance().findResponse(url);
                if (response != null) {
                    return response;
                }
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            TimeKeeper.getInstance().mark("shouldOverrideUrlLoading", url);
            // External URLs are consumed by returning true. Otherwise the outer delegate decides
            // first, then WebViewClient's default.
            if (delegate.shouldOpenExternally(url)) {
                openExternalUrl(url);
                return true;
            } else {
                return delegate.shouldOverrideUrlLoading(view, url) || super.shouldOverrideUrlLoading(view, url);
            }
        }
    }

    // Lets the bridge script be injected once per page load, after progress passes the threshold
    private class ScriptInjectGate {
        /**
         * Progress must be strictly greater than 25, so an update of exactly 25 does not inject.
         */
        final int injectThreshold;
        boolean injectPending;

        private ScriptInjectGate() {
            injectThreshold = 25;
            injectPending = true;
        }

        void reset() {
            injectPending = true;
        }

        /**
         * Example: progress updates 10, 30 and 60 in one load inject only at 30, and the later
         * call with 100 from onPageFinished returns false until reset runs at the next page start.
         */
        boolean shouldInject(WebView webView, int progress) {
            if (progress <= injectThreshold) {
                return false;
            }

            if (injectPending) {
                SdkLog.logDebugAll("inject " + webView.getUrl());
                injectPending = false;
                return true;
            }

            return false;
        }
    }

    private final class BridgeChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Page console output goes to the debug log, and returning false keeps WebView's
            // default console handling.
            SdkLog.logDebug("H5Log", consoleMessage.message());
            return false;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Alerts are never shown as dialogs: the message is run as a JSON command, and the
            // alert is confirmed if a method ran and cancelled otherwise. An alert with plain text
            // fails JSON parsing and is cancelled. Returning true tells WebView the alert was
            // handled.
            if (delegate.invokeJsCommand(message)) {
                result.confirm();
            } else {
                result.cancel();
            }

            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // The bridge tries JsCommandHandler first and then the outer delegate.
            return delegate.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (view != null) {
                // A progress update can inject before the page finishes, which gives the page the
                // bridge earlier than onPageFinished would.
                if (injectGate.shouldInject(view, newProgress)) {
                    runJs(delegate.getBridgeScript(getContext()));
                }

                super.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            delegate.onReceivedTitle(view, title);
        }
    }
}
