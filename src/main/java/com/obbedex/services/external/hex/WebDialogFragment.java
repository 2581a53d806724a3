/*
 * Dialog that shows one URL in a WebViewEx with a loading indicator. showWebDialog passes the URL
 * through the arguments. onCreateView finds the views, and onViewCreated reads the URL, installs
 * the delegate, starts the load and shows the spinner. A load error on that URL shows a toast and
 * closes the dialog, and finishing any page hides the spinner.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.webview.WebViewEx;

public class WebDialogFragment extends DialogFragment {
    private LoadingView loadingView;
    private String url = "";
    private WebViewEx webView;


    public static void showWebDialog(Activity activity, String url) {
        DialogFragment fragment = new WebDialogFragment();
        Bundle args = new Bundle();
        args.putString("WEB_DIALOG_URL", url);
        fragment.setArguments(args);
        fragment.show(activity.getFragmentManager(), "e5");
        fragment.setCancelable(true);
    }

    /**
     * Skips dismissal unless the fragment is resumed, for example when a load error is reported
     * after it has left the foreground.
     */
    public void dismiss() {
        if (isResumed()) {
            super.dismiss();
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(STYLE_NORMAL, ResourceUtil.getResourceId("style", "MuMuSdkWebDialog"));
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(ResourceUtil.getResourceId("layout", "mumu_sdk_dialog_webview"), viewGroup);
        loadingView = (LoadingView) view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_dialog_webview_loading"));
        webView = (WebViewEx) view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_dialog_webview"));
        // Transparent, so only the page content draws over the dialog's styled background.
        webView.setBackgroundColor(Color.TRANSPARENT);
        return view;
    }

    /**
     * Asks to close the dialog when the host pauses; the dismiss override decides whether it
     * actually closes.
     */
    public void onPause() {
        super.onPause();
        dismiss();
    }

    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        url = getArguments().getString("WEB_DIALOG_URL");
        webView.setDelegate(new WebViewDelegate() {
            @Override
            public void onLoadError(WebView view, int errorCode, String description, String failingUrl) {
                // Failures of other URLs, such as sub-resources, are ignored; only a failure of
                // the requested URL closes the dialog.
                if (!TextUtils.isEmpty(failingUrl) && failingUrl.equals(url)) {
                    Toast.makeText(getActivity(), getString(ResourceUtil.getResourceId("string", "mumu_sdk_user_center_webview_load_fail_tips")), Toast.LENGTH_SHORT).show();
                    WebDialogFragment.this.dismiss();
                }
            }

            @Override
            public void onPageFinished(WebView view, String finishedUrl) {
                // Clearing history once the requested URL finishes leaves no earlier entries for
                // the WebView to go back to.
                if (!TextUtils.isEmpty(finishedUrl) && finishedUrl.equals(url)) {
                    webView.clearHistory();
                }
                // Runs for every finished page, so the first page to finish, even one other than
                // the requested URL, reveals the view.
                webView.setVisibility(View.VISIBLE);
                loadingView.hideLoading();
            }
        });
        webView.loadUrl(this.url);
        loadingView.showLoading();
    }
}
