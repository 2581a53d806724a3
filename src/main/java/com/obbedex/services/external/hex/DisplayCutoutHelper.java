/*
 * Copies an activity's window appearance onto a separately added panel and tracks the horizontal
 * safe insets of the display cutout. The two copy methods take the system UI visibility flags from
 * the decor view and, on API 28 and later, the cutout layout mode from the window attributes. A
 * floating view then lays out the same way as the screen beneath it. InsetsTracker keeps the last
 * left and right safe insets and calls its callback only when they change, reporting zeros when
 * the cutout disappears.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

public class DisplayCutoutHelper {

    /**
     * panelView must be non-null; only the activity and its window are checked.
     */
    public static void copySystemUiVisibility(Activity activity, View panelView) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }

        View decorView = activity.getWindow().getDecorView();
        panelView.setSystemUiVisibility(decorView.getSystemUiVisibility());
    }

    public static void copyCutoutMode(Activity activity, WindowManager.LayoutParams wmLP) {
        // layoutInDisplayCutoutMode exists from API 28; on older releases wmLP is left as it is.
        if (Build.VERSION.SDK_INT >= 28) {
            if (activity != null && activity.getWindow() != null && activity.getWindow().getAttributes() != null) {
                wmLP.layoutInDisplayCutoutMode = activity.getWindow().getAttributes().layoutInDisplayCutoutMode;
            }
        }
    }

    public static final class InsetsTracker {
        /**
         * Starting at zero means a first pass with no cutout reports nothing, while a first cutout
         * with a nonzero inset does.
         */
        private int safeInsetLeft = 0;
        private int safeInsetRight = 0;

        private final InsetsCallback callback;

        public InsetsTracker(InsetsCallback callback) {
            this.callback = callback;
        }

        public int getSafeInsetLeft() {
            return safeInsetLeft;
        }

        public int getSafeInsetRight() {
            return safeInsetRight;
        }

        public void onApplyWindowInsets(WindowInsets insets) {
            // With no callback nothing is stored either, so the getters stay at zero.
            if (insets == null || callback == null) {
                return;
            }

            if (Build.VERSION.SDK_INT >= 28) {
                DisplayCutout displayCutout = insets.getDisplayCutout();
                if (displayCutout == null) {
                    // Example: after insets of 80 and 0, a pass with no cutout resets both and
                    // reports (0, 0) once; later passes without a cutout report nothing.
                    if (safeInsetLeft > 0 || safeInsetRight > 0) {
                        safeInsetLeft = 0;
                        safeInsetRight = 0;
                        callback.onInsetsChanged(0, 0);
                    }
                    return;
                }

                // Only left and right are compared, so a change in the top or bottom safe inset
                // alone triggers no callback.
                if (safeInsetLeft != displayCutout.getSafeInsetLeft() || safeInsetRight != displayCutout.getSafeInsetRight()) {
                    safeInsetLeft = displayCutout.getSafeInsetLeft();
                    safeInsetRight = displayCutout.getSafeInsetRight();

                    callback.onInsetsChanged(safeInsetLeft, safeInsetRight);
                }
            }
        }
    }

    public interface InsetsCallback {
        void onInsetsChanged(int left, int right);
    }
}
