/*
 * Covers the activity's content with a full-size TextView that shows the app's label in 32 sp
 * text. After SHOW_MS, MainExecutor removes it on the main thread, and only then is onComplete
 * run. The three public entry points pick the background and text colours and share one show path.
 */
package core;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows the channel logo over the activity for two seconds, then removes it and runs onComplete.
 * The types differ only in colours.
 */
public final class ChannelLogoDisplay {
    private static final long SHOW_MS = 2000;

    public static void showType1(Activity activity, Runnable onComplete) {
        show(activity, Color.BLACK, Color.WHITE, onComplete);
    }

    public static void showType2(Activity activity, Runnable onComplete) {
        show(activity, Color.WHITE, Color.BLACK, onComplete);
    }

    public static void showDefault(Activity activity, Runnable onComplete) {
        show(activity, Color.DKGRAY, Color.WHITE, onComplete);
    }

    private static void show(Activity activity, int background, int text, final Runnable onComplete) {
        final TextView logo = new TextView(activity);
        logo.setText(activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
        logo.setTextColor(text);
        logo.setTextSize(32);
        logo.setGravity(Gravity.CENTER);
        logo.setBackgroundColor(background);
        // addContentView layers the logo over the existing content, and MATCH_PARENT makes it
        // cover the whole content area.
        activity.addContentView(logo, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        MainExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) logo.getParent()).removeView(logo);
                // onComplete is optional, and a null one just removes the logo.
                if (onComplete != null) {
                    onComplete.run();
                }
            }
        }, SHOW_MS);
    }
}
