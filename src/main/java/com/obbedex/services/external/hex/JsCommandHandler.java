package com.obbedex.services.external.hex;

import android.content.Context;
import android.net.Uri;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

/**
 * Handles the prompt commands of the bridge script: a prompt whose message is
 * "mumusdk://&lt;command&gt;?&lt;query&gt;". "pay" hands the order to hostPay; "feedback", "message" and
 * "setting" open those pages.
 */
public class JsCommandHandler {
    public static final String SCHEME = "mumusdk";

    private final Context context;
    private final BridgeDelegate delegate;

    public JsCommandHandler(Context context, BridgeDelegate delegate) {
        this.context = context;
        this.delegate = delegate;
    }

    /**
     * Returns false for a prompt that is not a bridge command, so the page's own prompt goes on.
     */
    public boolean handlePrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult result) {
        if (message == null || !message.startsWith(SCHEME + "://")) {
            return false;
        }
        Uri uri = Uri.parse(message);
        String command = uri.getHost();
        SdkLog.logInfoAll("JsPrompt:" + command, url);
        if ("pay".equals(command)) {
            return delegate.hostPay(new H5PayRequest(uri), result);
        }
        if ("feedback".equals(command)) {
            delegate.goToFeedbackPage(uri.getQueryParameter("record_number"));
        } else if ("message".equals(command)) {
            delegate.goToMessagePage();
        } else if ("setting".equals(command)) {
            delegate.goToSettingPage();
        } else {
            SdkLog.logError("unknown prompt command:" + command);
            result.cancel();
            return true;
        }
        result.confirm();
        return true;
    }
}
