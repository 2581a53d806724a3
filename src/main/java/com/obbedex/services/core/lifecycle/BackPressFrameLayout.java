/*
 * Sends Back key events to a callback before normal dispatch. When the callback consumes the
 * ACTION_DOWN, the layout remembers that and also swallows the matching later event. Otherwise the
 * event goes to the usual FrameLayout handling.
 */
package com.obbedex.services.core.lifecycle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public class BackPressFrameLayout extends FrameLayout {

    private LifecycleFunction.SimpleCallback mCallback;
    /**
     * Set only when the callback consumed the last Back ACTION_DOWN. It is cleared by the next
     * non-down Back event, or by a down that the callback declines.
     */
    private boolean isKeyDown = false;

    public BackPressFrameLayout(Context context) {
        super(context);
    }

    public BackPressFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackPressFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Single-pass loop, so each break falls through to the default dispatch.
        do {
            if (mCallback == null) {
                break;
            }

            if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
                break;
            }

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (mCallback.onBackPressed()) {
                    isKeyDown = true;
                    return true;
                } else {
                    isKeyDown = false;
                    return false;
                }
            } else { // 系统会收到两个事件，一个是ACTION_DOWN，一个是ACTION_UP
                // Example: a consumed down sets the flag, so the following up returns true here
                // and is not dispatched any further.
                if (isKeyDown) {
                    isKeyDown = false;
                    return true;
                }
            }
        } while (false);
        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns this so the call can be chained right after construction.
     */
    public BackPressFrameLayout setCallback(LifecycleFunction.SimpleCallback callback) {
        mCallback = callback;
        return this;
    }
}
