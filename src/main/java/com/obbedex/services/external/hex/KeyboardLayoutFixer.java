/*
 * Resizes the first child of an activity's content frame while the soft keyboard covers part of a
 * fullscreen window. attachTo builds an instance whose constructor registers a global-layout
 * listener, and that listener holds the instance. On each layout pass, adjustContentHeight
 * compares the window's visible frame with the root view height. Activities that are not
 * fullscreen, or whose content frame is empty, get no listener.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 在全屏模式下, 修复键盘抬起时视图不可见的问题
 */
public class KeyboardLayoutFixer {
    private int originalHeight;
    private View contentView;
    private int lastVisibleHeight;
    private FrameLayout.LayoutParams contentParams;

    private KeyboardLayoutFixer(Activity activity) {
        if (ViewUtils.isFullscreen(activity)) {
            FrameLayout content = activity.findViewById(android.R.id.content);
            contentView = content.getChildAt(0);
            if (contentView != null) {
                contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        adjustContentHeight();
                    }
                });
                contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
                // Saved so the child's declared height can be restored once the keyboard hides.
                originalHeight = contentParams.height;
            }
        }
    }

    private int getVisibleHeight() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        return (rect.bottom - rect.top);
    }

    public static void attachTo(Activity activity) {
        new KeyboardLayoutFixer(activity);
    }

    private void adjustContentHeight() {
        int visibleHeight = getVisibleHeight();
        // requestLayout triggers another global layout, so without this check every pass would
        // request layout again.
        if (visibleHeight != lastVisibleHeight) {
            int heightDiff = contentView.getRootView().getHeight() - visibleHeight;
            // A gap over a quarter of the root height counts as a keyboard. With a root of 1920
            // and 1000 visible, the gap of 920 exceeds 480, so the height becomes 1920 − 920 =
            // 1000. A gap of 100 restores the original height.
            if (heightDiff > (contentView.getRootView().getHeight() / 4)) {
                contentParams.height = contentView.getRootView().getHeight() - heightDiff;
            } else {
                contentParams.height = originalHeight;
            }
            contentView.requestLayout();
            lastVisibleHeight = visibleHeight;
        }
    }
}
