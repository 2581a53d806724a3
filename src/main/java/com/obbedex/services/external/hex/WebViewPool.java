package com.obbedex.services.external.hex;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.view.webview.WebViewEx;

import java.io.ByteArrayInputStream;

/**
 * Hands out the WebViewEx of the SDK's pages and answers their requests from the resource cache.
 */
public class WebViewPool {
    private static final WebViewPool instance = new WebViewPool();

    private ResourceCache cache;

    public static WebViewPool getInstance() {
        return instance;
    }

    public WebViewEx obtain(Context context) {
        WebViewEx webViewEx = new WebViewEx(context);
        webViewEx.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return webViewEx;
    }

    /**
     * A cached copy of url, or null to let the WebView load it.
     */
    public WebResourceResponse findResponse(String url) {
        synchronized (this) {
            if (cache == null) {
                if (MuMuApiImpl.getApplication() == null) {
                    return null;
                }
                cache = new ResourceCache();
                cache.init(MuMuApiImpl.getApplication());
            }
        }
        byte[] data = cache.get(WebResourceUtil.toCacheFileName(url));
        if (data == null) {
            return null;
        }
        return new WebResourceResponse(WebResourceUtil.getMimeType(url), "UTF-8", new ByteArrayInputStream(data));
    }
}
