/*
 * Builds a loading dialog in code: a centered vertical panel, translucent black with scaled
 * padding, holding a spinner and a white message, on a transparent window. show creates it and
 * displays it only while the activity is not finishing, but returns it either way so the caller
 * always has something to dismiss.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a message that the user cannot dismiss; the caller dismisses it.
 */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Activity activity, String message) {
        super(activity);
        // Back and outside touches do not close it; only the caller's dismiss does.
        setCancelable(false);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = UiScaleUtil.scaledPixels(24);
        layout.setPadding(padding, padding, padding, padding);
        // ARGB: black with alpha 0xCC (204 of 255), so about 80% opaque.
        layout.setBackgroundColor(0xCC000000);
        layout.addView(new ProgressBar(activity));
        TextView text = new TextView(activity);
        text.setTextColor(Color.WHITE);
        text.setText(message);
        layout.addView(text);
        setContentView(layout);
        if (getWindow() != null) {
            // Clears the window's default background so only the dark panel shows.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public static LoadingDialog show(Activity activity, String message) {
        LoadingDialog dialog = new LoadingDialog(activity, message);
        // A finishing activity cannot show the dialog; it is returned unshown.
        if (!activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    public static LoadingDialog show(Activity activity, int messageId) {
        // messageId is a string resource, resolved through the activity.
        return show(activity, activity.getString(messageId));
    }
}
