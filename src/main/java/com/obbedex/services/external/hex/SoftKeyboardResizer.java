/*
 * Shrinks an activity's content view to the visible window area while the soft keyboard covers a
 * large part of it, and restores full height afterwards. attach registers a global layout
 * listener, which keeps the instance alive; each layout pass resizes only when the visible height
 * has changed.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftKeyboardResizer {
    private View contentView;
    private int lastVisibleHeight;
    private FrameLayout.LayoutParams layoutParams;

    private SoftKeyboardResizer(final Activity activity) {
        // Requires the content's first child to exist and to have FrameLayout layout params.
        this.contentView = ((FrameLayout) activity.findViewById(android.R.id.content)).getChildAt(0);
        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                SoftKeyboardResizer.this.adjustLayout(activity);
            }
        });
        this.layoutParams = (FrameLayout.LayoutParams) this.contentView.getLayoutParams();
    }

    public static void attach(Activity activity) {
        new SoftKeyboardResizer(activity);
    }

    private int computeVisibleHeight(Activity activity) {
        Rect rect = new Rect();
        this.contentView.getWindowVisibleDisplayFrame(rect);
        return rect.bottom - rect.top;
    }

    private void adjustLayout(Activity activity) {
        int displayHeight = computeVisibleHeight(activity);
        // lastVisibleHeight starts at 0, so the first callback always resizes; requestLayout
        // triggers another layout pass, which the saved height turns into a no-op.
        if (displayHeight != this.lastVisibleHeight) {
            int rootViewHeight = this.contentView.getRootView().getHeight();
            int delta = rootViewHeight - displayHeight;
            // A hidden area larger than a quarter of the screen is taken as the soft keyboard
            if (delta > rootViewHeight / 4) {
                // With root 2000 and visible 1200, delta 800 exceeds 500, so height becomes 1200;
                // visible 1900 gives delta 100 and full height 2000.
                this.layoutParams.height = rootViewHeight - delta;
            } else {
                this.layoutParams.height = rootViewHeight;
            }
            this.contentView.requestLayout();
            this.lastVisibleHeight = displayHeight;
        }
    }
}
