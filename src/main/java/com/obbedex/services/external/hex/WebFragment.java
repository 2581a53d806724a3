package com.obbedex.services.external.hex;

import android.app.Fragment;

/**
 * A web page as a page of the SDK's activities: H5ViewProvider in a GeneralLifecycleFragment.
 */
public final class WebFragment {

    public static Fragment newInstance(String url) {
        return H5ViewProvider.forUrl(url, true);
    }
}
