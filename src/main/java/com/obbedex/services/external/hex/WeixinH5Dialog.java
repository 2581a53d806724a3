package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * In-app page that opens the WeChat H5 cashier. Links the cashier hands to the WeChat app
 * (weixin://) are opened with an intent; when nothing can open them the FailCallback hears the
 * link. Closing the page (close button or back) tells the CloseCallback whether WeChat was
 * launched.
 */
public class WeixinH5Dialog extends BaseDialog {
    private final String url;
    private final FailCallback failCallback;
    private CloseCallback closeCallback;
    /**
     * Set only after startActivity returns, so a link that no app opens leaves it false.
     */
    private boolean launchedApp = false;
    private WebView webView;

    public WeixinH5Dialog(Activity activity, String url, FailCallback failCallback) {
        super(activity);
        this.url = url;
        this.failCallback = failCallback;
    }

    public void setOnCloseListener(CloseCallback closeCallback) {
        this.closeCallback = closeCallback;
    }

    @Override
    protected View createContentView() {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);

        TextView close = new TextView(activity);
        close.setText("关闭");
        close.setTextColor(Color.BLACK);
        close.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        close.setPadding(24, 24, 24, 24);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss does not fire the cancel listener, so this path and the back path each
                // notify once.
                dismissDialog();
                notifyClose();
            }
        });
        layout.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                if (link != null && link.startsWith("weixin://")) {
                    openWeixin(link);
                    return true;
                }
                return false;
            }
        });
        // A height of 0 with weight 1 lets the WebView take all the height left below the close
        // bar.
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        UniMatrixLogger.debug("load mweb_url:" + url);
        webView.loadUrl(url);
        return layout;
    }

    private void openWeixin(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // No app resolves the link: the FailCallback gets it and launchedApp stays false.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            failCallback.onFail(link);
            return;
        }
        try {
            activity.startActivity(intent);
            launchedApp = true;
        } catch (ActivityNotFoundException e) {
            failCallback.onFail(link);
        }
    }

    private void notifyClose() {
        // The close callback is optional; without one, closing only dismisses the dialog.
        if (closeCallback != null) {
            closeCallback.onClose(launchedApp);
        }
    }

    @Override
    protected Dialog createDialog() {
        Dialog dialog = new Dialog(activity);
        // Back or an outside touch cancels the dialog, and that reports the close just as the
        // close button does.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                notifyClose();
            }
        });
        return dialog;
    }

    @Override
    protected int getDialogHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getDialogWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public interface FailCallback {
        void onFail(String url);
    }

    public interface CloseCallback {
        void onClose(boolean isLaunchedApp);
    }
}
