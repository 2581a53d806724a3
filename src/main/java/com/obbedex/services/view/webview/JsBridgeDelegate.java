/*
 * Sits between a WebView and an optional outer BridgeDelegate, forwarding page callbacks and page
 * commands to that outer delegate when one is set. Prompts are forwarded only when
 * JsCommandHandler declines them. A few commands (alert, jumpLink, onCopy, toast, userCenter)
 * first act locally on the stored Context. JSON command strings reach invokeJsCommand, which finds
 * a declared method of this class by name through reflection and calls it with two string
 * arguments. The class also reads a JavaScript asset, splices a JSON config into it and caches the
 * text for the hosting view to inject.
 */
package com.obbedex.services.view.webview;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.Toast;

import com.obbedex.services.external.hex.SdkLog;
import com.obbedex.services.external.hex.H5Launcher;
import com.obbedex.services.external.hex.H5PayRequest;
import com.obbedex.services.external.hex.Navigator;
import com.obbedex.services.external.hex.JsCommandHandler;
import com.obbedex.services.external.hex.DialogBuilder;
import com.obbedex.services.external.hex.ToastUtil;
import com.obbedex.services.external.hex.ResourceUtil;
import com.obbedex.services.external.hex.BridgeDelegate;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The outer delegate starts as null, so every forward checks it, and the boolean callbacks answer
 * false until setDelegate is called.
 */
class JsBridgeDelegate implements BridgeDelegate {
    private final Context context;
    private final JsCommandHandler jsCommandHandler;
    private BridgeDelegate delegate = null;
    /**
     * Null until ensureScriptLoaded first runs. An empty result is treated like null, so a read
     * that produced nothing is retried on the next call.
     */
    private String cachedScript;

    JsBridgeDelegate(Context context) {
        this.context = context;
        // Passes this instance to JsCommandHandler, which onJsPrompt consults before any outer
        // delegate.
        jsCommandHandler = new JsCommandHandler(context, this);
    }

    /**
     * Produces the JSON text that replaces the placeholder token in the bridge script, with a
     * version string, a false debug flag and an app type. If a JSONException is thrown, whatever
     * was already put is still serialized.
     */
    private String buildSdkConfig() {
        JSONObject obj = new JSONObject();

        try {
            obj.put("version", "3.2.49");
            obj.put("debug_mode", false);
            obj.put("app_type", "game");
        } catch (JSONException exception) {
            //do nothing
        }

        return obj.toString();
    }

    // Invokes the declared method whose name matches the JS command, passing both arguments as varargs
    private boolean dispatchJsCommand(String command, String arg1, String arg2) {
        // Every command is logged with both arguments before the lookup, including commands that
        // match no method.
        SdkLog.logInfoAll("JsCmd:" + command + ",arg1:" + arg1 + ",arg2:" + arg2);

        // Scans the runtime class's declared methods, private ones included, and stops at the
        // first whose name equals the command. Overloads are not told apart, and the order
        // getDeclaredMethods returns is not fixed.
        for (Method method : this.getClass().getDeclaredMethods()) {
            if (command.equals(method.getName())) {
                try {
                    // Both arguments are wrapped into one String[], which is passed as the single
                    // reflective argument, so only methods taking one String... parameter accept
                    // it. For example, {"method":"toast","arg1":"hi"} calls toast(new
                    // String[]{"hi", ""}).
                    String[] params = {arg1, arg2};
                    method.invoke(this, new Object[]{params});
                    // True means only that the method ran without throwing, even if it merely
                    // forwarded to an absent outer delegate.
                    return true;
                } catch (Exception e) {
                    // Found, but its arguments do not fit or it threw: not a missing command
                    SdkLog.logException(e);
                    return false;
                }
            }
        }

        // Reached when no declared method has the command's name. Command and arguments are
        // concatenated without separators in this log line.
        SdkLog.logError("can't find method,skip:" + command + arg1 + arg2);
        return false;
    }

    /**
     * Reads the bridge script asset line by line and substitutes the config JSON for each
     * occurrence of the placeholder token. Lines are joined without newline characters, so the
     * script becomes one line that WebViewEx runs as a javascript: URL. A null context gives null.
     * On an exception, the text read so far is returned, possibly empty.
     */
    private String loadBridgeScript(Context context) {
        if (context == null) {
            return null;
        }
        StringBuilder script = new StringBuilder();
        try {
            InputStream inputStream = context.getAssets().open("mumu_sdk_webview_js/mumu_sdk_bridge.js");
            InputStreamReader inReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("sdk_config_template")) {
                    line = line.replace("sdk_config_template", buildSdkConfig());
                }
                script.append(line);
            }
            inputStream.close();
        } catch (Exception e) {
            SdkLog.logException(e);
        }
        return script.toString();
    }

    /**
     * Called at every page start by WebViewEx, so the asset is normally read before injection asks
     * for it. The read happens only while the cache is null or empty.
     */
    void ensureScriptLoaded(Context context) {
        if (cachedScript == null || cachedScript.isEmpty()) {
            cachedScript = loadBridgeScript(context);
        }
    }

    @Override
    public void onReceivedError(WebView webview, int errorCode, String desc, String url) {
        // Errors are logged here even when no outer delegate is set.
        SdkLog.logError("WebView Error[" + errorCode + "](" + desc + ") >> " + url);
        if (delegate != null) {
            delegate.onReceivedError(webview, errorCode, desc, url);
        }
    }

    @Override
    public void onPageStarted(WebView webview, String url, Bitmap icon) {
        if (delegate != null) {
            delegate.onPageStarted(webview, url, icon);
        }
    }

    void setDelegate(BridgeDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webview, String url) {
        SdkLog.logDebug("WebViewDelegate", "shouldOverrideUrlLoading: url = " + url);
        // Without an outer delegate this returns false, so WebView loads the URL itself.
        return delegate != null && delegate.shouldOverrideUrlLoading(webview, url);
    }

    @Override
    public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result) {
        // JsCommandHandler gets the first chance. Only prompts it does not handle reach the outer
        // delegate, and with neither the result is false.
        if (jsCommandHandler.handlePrompt(webView, url, message, defaultValue, result)) {
            return true;
        }

        return delegate != null && delegate.onJsPrompt(webView, url, message, defaultValue, result);
    }

    @Override
    public boolean shouldOpenExternally(String url) {
        // With no outer delegate nothing is opened externally, and BridgeViewClient keeps every
        // URL in the view.
        return delegate != null && delegate.shouldOpenExternally(url);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (delegate != null) {
            delegate.onReceivedTitle(view, title);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (delegate != null) {
            delegate.onPageFinished(view, url);
        }
    }

    @Override
    public void changeNavigationTitle(String... params) {
        if (delegate != null) {
            delegate.changeNavigationTitle(params);
        }
    }

    @Override
    public void alert(String... params) {
        // Shows a native dialog only for a non-empty first argument; its confirm button has no
        // listener, so it just closes. Failures building or showing the dialog are logged, and the
        // outer delegate is told either way.
        if (params.length > 0 && !TextUtils.isEmpty(params[0])) {
            String content = params[0];

            try {
                new DialogBuilder.Builder(context)
                        .setMessage(content)
                        .setPositiveButton(ResourceUtil.getString("string", "mumu_sdk_alert_confirm"), null)
                        .show();
            } catch (Exception exception) {
                SdkLog.logException(exception);
            }
        }

        if (delegate != null) {
            delegate.alert(params);
        }
    }

    @Override
    public boolean hostPay(H5PayRequest payRequest, JsPromptResult prompt) {
        // Payment is entirely up to the outer delegate; without one the request is reported as not
        // handled.
        return delegate != null && delegate.hostPay(payRequest, prompt);
    }

    /**
     * Parses a command such as {"method":"toast","arg1":"hi"}. A missing "method" key or invalid
     * JSON throws JSONException and gives false, while a missing arg1 or arg2 becomes an empty
     * string. WebViewEx uses the result to confirm or cancel a JS alert.
     */
    final boolean invokeJsCommand(String cmd) {
        try {
            JSONObject obj = new JSONObject(cmd);
            return dispatchJsCommand(obj.getString("method"), obj.optString("arg1", ""), obj.optString("arg2", ""));
        } catch (JSONException jsonException) {
            SdkLog.logException(jsonException);
            return false;
        }
    }

    @Override
    public void closeWindow(String... params) {
        if (delegate != null) {
            delegate.closeWindow(params);
        }
    }

    @Override
    public void goToFeedbackPage(String recordNumber) {
        if (delegate != null) {
            delegate.goToFeedbackPage(recordNumber);
        }
    }

    @Override
    public void goToMessagePage() {
        if (delegate != null) {
            delegate.goToMessagePage();
        }
    }

    @Override
    public void goToSettingPage() {
        if (delegate != null) {
            delegate.goToSettingPage();
        }
    }

    @Override
    public void jumpLink(String... params) {
        // The link is opened locally through Navigator, and the outer delegate is then still
        // notified, so both may act on the same link.
        if (params.length > 0 && !TextUtils.isEmpty(params[0])) {
            String uri = params[0];
            Navigator.openLink(context, uri);
        }
        if (delegate != null) {
            delegate.jumpLink(params);
        }
    }

    @Override
    public void jumpToMobileChangePage(String... params) {
        if (delegate != null) {
            delegate.jumpToMobileChangePage(params);
        }
    }

    @Override
    public void noMoreDisplay(String... params) {
        if (delegate != null) {
            delegate.noMoreDisplay(params);
        }
    }

    @Override
    public void onCopy(String... params) {
        if (params.length > 0) {
            String content = params[0];
            if (!TextUtils.isEmpty(content)) {
                try {
                    // getSystemService can return null, hence the guard before setting the clip.
                    // The clip label is left empty.
                    ClipboardManager cbm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("", content);
                    if (cbm != null) {
                        cbm.setPrimaryClip(clipData);
                    }
                } catch (Exception exception) {
                    SdkLog.logException(exception);
                }
            }
        }

        if (delegate != null) {
            delegate.onCopy(params);
        }
    }

    @Override
    public void onError(String... params) {
        if (delegate != null) {
            delegate.onError(params);
        }
    }

    @Override
    public void onHandleUri(String... params) {
        if (delegate != null) {
            delegate.onHandleUri(params);
        }
    }

    @Override
    public void onMobileBindRelatedAccount(String... params) {
        if (delegate != null) {
            delegate.onMobileBindRelatedAccount(params);
        }
    }

    @Override
    public void onMobileChanged(String... params) {
        if (delegate != null) {
            delegate.onMobileChanged(params);
        }
    }

    @Override
    public void onPayFinished(String... params) {
        if (delegate != null) {
            delegate.onPayFinished(params);
        }
    }

    @Override
    public void onPayRedirect(String... params) {
        if (delegate != null) {
            delegate.onPayRedirect(params);
        }
    }

    @Override
    public void onQRCodeLogin(String... params) {
        if (delegate != null) {
            delegate.onQRCodeLogin(params);
        }
    }

    @Override
    public void onTokenRefresh(String... params) {
        if (delegate != null) {
            delegate.onTokenRefresh(params);
        }
    }

    @Override
    public void onUrsMobileLogin(String... params) {
        if (delegate != null) {
            delegate.onUrsMobileLogin(params);
        }
    }

    @Override
    public void onUserLogin(String... params) {
        if (delegate != null) {
            delegate.onUserLogin(params);
        }
    }

    @Override
    public void onUserLogout(String... params) {
        if (delegate != null) {
            delegate.onUserLogout(params);
        }
    }

    @Override
    public void onVerify(String... params) {
        if (delegate != null) {
            delegate.onVerify(params);
        }
    }

    @Override
    public void onVerifyRelatedMobile(String... params) {
        if (delegate != null) {
            delegate.onVerifyRelatedMobile(params);
        }
    }

    @Override
    public void openLinkInNativeBrowser(String... params) {
        if (delegate != null) {
            delegate.openLinkInNativeBrowser(params);
        }
    }

    @Override
    public void setBackButton(String... params) {
        if (delegate != null) {
            delegate.setBackButton(params);
        }
    }

    @Override
    public void toast(String... params) {
        // An empty or missing first argument skips the toast but still notifies the outer
        // delegate.
        if (params.length > 0 && !TextUtils.isEmpty(params[0])) {
            String content = params[0];
            try {
                ToastUtil.showToastWithDuration(this.context, content, Toast.LENGTH_SHORT);
            } catch (Exception exception) {
                SdkLog.logException(exception);
            }
        }

        if (delegate != null) {
            delegate.toast(params);
        }
    }

    @Override
    public void userCenter(String... params) {
        // Launches only when the stored context is an Activity and the first argument is
        // non-empty. The outer delegate is informed regardless.
        if (context instanceof Activity && params.length > 0 && !TextUtils.isEmpty(params[0])) {
            H5Launcher.startActionActivity((Activity) context, params[0]);
        }

        if (delegate != null) {
            delegate.userCenter(params);
        }
    }

    /**
     * Can return null when the context is null and nothing is cached, or an empty string when the
     * asset read failed.
     */
    final String getBridgeScript(Context context) {
        ensureScriptLoaded(context);
        return this.cachedScript;
    }
}
