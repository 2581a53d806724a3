/*
 * Centres one progress spinner in a frame and toggles it at two levels. startLoading and
 * stopLoading change only the spinner, while showLoading and hideLoading also change the frame's
 * own visibility. isLoading reads only the spinner, so it can return true while the frame itself
 * is gone.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinner over a page while it loads.
 */
public class LoadingView extends FrameLayout {
    private final ProgressBar progressBar;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        // Starts hidden, so a new view shows nothing until startLoading or showLoading is called.
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void startLoading() {
        progressBar.setVisibility(VISIBLE);
    }

    public void stopLoading() {
        progressBar.setVisibility(GONE);
    }

    public boolean isLoading() {
        return progressBar.getVisibility() == VISIBLE;
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        startLoading();
    }

    public void hideLoading() {
        stopLoading();
        setVisibility(GONE);
    }
}
