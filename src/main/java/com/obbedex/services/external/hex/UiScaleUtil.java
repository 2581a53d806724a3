/*
 * Keeps one shared scale factor, computed from the screen size, that turns design sizes into
 * pixels for text and layout. The first updateScale call, even one with invalid sizes, marks the
 * scale as set, so initIfNeeded does nothing after that.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 根据屏幕大小计算ui界面的缩放比例
 */
public class UiScaleUtil {
    private static float scale = 1f;
    private static boolean scaleInitialized = false;

    public static float scaleValue(int value) {
        return value * scale;
    }

    public static void updateScale(int screenW, int screenH) {
        if (screenW <= 0 || screenH <= 0) {
            scale = 1f;
        } else if (screenW > screenH) {
            // Landscape is fitted to 1600x900: 1920x1080 gives min(1.2, 1.2) = 1.2, which becomes
            // 1.68 when not running in an emulator.
            scale = Math.min(screenW / 1600f, screenH / 900f);
            if (scale <= 0) {
                scale = 1f;
            }
            if (!HostBridge.isInEmulator()) {
                scale *= 1.4f;
            }
        } else {
            // Portrait is fitted to 900x1600 and enlarged by a fifth: 1080x1920 gives 1.2 * 1.2 =
            // 1.44.
            scale = Math.min(screenW / 900f, screenH / 1600f) * 1.2f;
            if (scale <= 0) {
                scale = 1f;
            }
        }
        if (!scaleInitialized) {
            scaleInitialized = true;
        }
    }

    public static void updateScaleFromContext(Context context) {
        if (context == null) return;
        try {
            int w = ViewUtils.getScreenWidth(context);
            int h = ViewUtils.getScreenHeight(context);
            updateScale(w, h);
        } catch (Exception e) {
            SdkLog.logException(e);
        }
    }

    public static void setScaledTextSize(TextView textView, int sp) {
        if (textView == null) return;
        // The value is scaled and applied as raw pixels, so the device's font scaling is not
        // applied on top.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleValue(sp));
    }

    public static int scaledPixels(int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 at a scale of 1.68 is
        // 16.8 + 0.5 = 17.3, giving 17.
        return (int) (scaleValue(dp) + 0.5f);
    }

    public static void initIfNeeded(Context context) {
        if (context == null || scaleInitialized) return;
        updateScaleFromContext(context);
    }
}
