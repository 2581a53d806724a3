/*
 * Shows a short-lived text banner over an activity's window, built from an inflated layout whose
 * text view receives HTML-formatted text. The static show method builds the view and adds it to
 * the activity's window manager as a panel at the top of the screen that takes neither focus nor
 * touches. It then schedules the view's own removal on its message queue after the given delay. A
 * bad window token, as when the activity is no longer showing, is logged instead of thrown.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

public class DefendWarningToast extends FrameLayout {

    /**
     * Looked up once in the constructor after inflation; setText dereferences it, so the layout
     * must contain the matching id.
     */
    private TextView textView;

    public DefendWarningToast(Context context) {
        this(context, null);
    }

    public DefendWarningToast(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefendWarningToast(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Passing this as the root attaches the layout's children directly to this frame.
        LayoutInflater.from(context).inflate(
                ResourceUtil.getResourceId("layout", "mumu_sdk_child_defend_warning_toast"),
                this
        );

        textView = (TextView) findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_toast_text"));
    }

    public static void show(Activity activity, String text, long duration) {
        final WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        final DefendWarningToast warningToast = new DefendWarningToast(activity);
        warningToast.setText(text);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        // A panel type attaches to the activity's window token, which is why show needs an
        // Activity rather than any Context.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;

        // Together these flags let key input and taps reach the activity underneath instead of the
        // banner.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.TOP;
        try {
            if (windowManager != null) {
                windowManager.addView(warningToast, layoutParams);
                // The delay is in milliseconds, as for View.postDelayed.
                warningToast.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        windowManager.removeView(warningToast);
                    }
                }, duration);
            }
        } catch (WindowManager.BadTokenException e) {
            SdkLog.logError("defend warning toast show failed : " + e);
        }
    }

    public void setText(String text) {
        // Html.fromHtml parses tags and entities, so a plain '<' or '&' in text is read as markup.
        textView.setText(Html.fromHtml(text));
    }
}
