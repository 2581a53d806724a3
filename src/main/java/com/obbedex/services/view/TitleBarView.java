/*
 * Builds the bar in code as one horizontal row: back button, a title that takes the spare width,
 * an unread dot and a close button, all sized through UiScaleUtil. Both buttons are TextViews
 * holding resource strings. They start hidden and become visible when a setter gives them a
 * listener. Subclasses reach the four views through the protected fields. refresh applies the
 * normal sizes and applyCompactMode the smaller ones.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbedex.services.external.hex.ResourceUtil;
import com.obbedex.services.external.hex.UiScaleUtil;

/**
 * Title bar of the SDK's pages: a back button, the title, an unread dot and a close button. The
 * buttons show once they have a listener.
 */
public class TitleBarView extends LinearLayout {
    /**
     * Shared with subclasses, which set the listeners and visibility of these views directly.
     */
    protected final TextView backView;
    protected final TextView titleView;
    protected final View unreadView;
    protected final TextView closeView;

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // createButton hides the button, and the dot starts hidden too, so a new bar shows only
        // the title.
        backView = createButton(context, "mumu_sdk_title_back");
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.BLACK);
        unreadView = new View(context);
        // A red oval drawn as the unread dot's background, shown by setUnreadVisible(true).
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        unreadView.setBackground(dot);
        unreadView.setVisibility(GONE);
        closeView = createButton(context, "mumu_sdk_title_close");
        addView(backView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Zero width with weight 1 lets the title take all the width that the buttons and dot
        // leave, centring its text between them.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // Width and height come from the same scaled 8, so the oval stays a circle at every scale.
        int dotSize = UiScaleUtil.scaledPixels(8);
        addView(unreadView, new LayoutParams(dotSize, dotSize));
        addView(closeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Runs last because it sets padding and text sizes on the views created above.
        refresh();
    }

    private static TextView createButton(Context context, String textName) {
        TextView button = new TextView(context);
        button.setText(ResourceUtil.getResourceId("string", textName));
        button.setTextColor(Color.BLUE);
        button.setVisibility(GONE);
        return button;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int iconRes, String title) {
        // iconRes fills the left slot, and 0 leaves a slot empty, so this also clears any earlier
        // top, right or bottom drawable.
        titleView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        setTitle(title);
    }

    public void setTitle(View.OnClickListener backListener, String title) {
        setBackButton(backListener, title);
    }

    public void setBackButton(View.OnClickListener backListener, String title) {
        backView.setOnClickListener(backListener);
        backView.setVisibility(VISIBLE);
        setTitle(title);
    }

    /**
     * The three setters below all delegate here, so they behave exactly the same.
     */
    public void setCloseButton(View.OnClickListener closeListener) {
        closeView.setOnClickListener(closeListener);
        closeView.setVisibility(VISIBLE);
    }

    public void setCloseListener(View.OnClickListener closeListener) {
        setCloseButton(closeListener);
    }

    public void setOnCloseListener(View.OnClickListener closeListener) {
        setCloseButton(closeListener);
    }

    public void setOnCloseClickListener(View.OnClickListener closeListener) {
        setCloseButton(closeListener);
    }

    public void setUnreadVisible(boolean visible) {
        unreadView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Sizes the texts and padding for the current UI scale.
     */
    public void refresh() {
        int padding = UiScaleUtil.scaledPixels(12);
        setPadding(padding, padding, padding, padding);
        // The 16 for the title and 14 for the buttons are unscaled sizes that UiScaleUtil
        // converts.
        UiScaleUtil.setScaledTextSize(titleView, 16);
        UiScaleUtil.setScaledTextSize(backView, 14);
        UiScaleUtil.setScaledTextSize(closeView, 14);
    }

    /**
     * Only the padding and the title size shrink, and the button sizes from refresh stay. A later
     * refresh brings back the normal values.
     */
    public void applyCompactMode() {
        int padding = UiScaleUtil.scaledPixels(4);
        setPadding(padding, padding, padding, padding);
        UiScaleUtil.setScaledTextSize(titleView, 14);
    }
}
