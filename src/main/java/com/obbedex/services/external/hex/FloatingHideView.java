/*
 * Builds a panel that sits at the bottom of an activity window and holds an icon and a title. The
 * constructor inflates the layout and sizes the icon and title for the device. createLayoutParams
 * supplies the panel window's placement, and setIconHovered swaps the icon between its normal and
 * hovered drawables. The three getters report the icon's center and radius so callers can test
 * positions against it.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FloatingHideView extends RelativeLayout {

    /**
     * Starts as the normal drawable; setIconHovered compares against this value to skip redundant
     * image changes.
     */
    private int iconResId = ResourceUtil.getResourceId(
            "drawable", "mumu_sdk_icon_floating_hide");

    private ImageView iconView;

    public FloatingHideView(Context context) {
        this(context, null);
    }

    public FloatingHideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingHideView(Context context,
                            AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflation or lookup failures are logged and swallowed, which can leave iconView null;
        // the getters then return -1 or 0.
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(
                    ResourceUtil.getResourceId(
                            "layout", "mumu_sdk_floating_hide"),
                    this,
                    true);

            iconView = (ImageView) findViewById(
                    ResourceUtil.getResourceId(
                            "id", "mumu_sdk_floating_hide_icon"));
            applyIconSize();
        } catch(Exception e) {
            SdkLog.logException(e);
        }
    }

    public static WindowManager.LayoutParams
    createLayoutParams(Activity activity, int windowHeight) {
        WindowManager.LayoutParams wmParams =
                new WindowManager.LayoutParams();
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        // Not focusable, so key input stays with the window underneath.
        wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        DisplayCutoutHelper.copyCutoutMode(activity, wmParams);

        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.gravity = Gravity.BOTTOM;
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = 0;

        // A nonzero windowHeight gives a third of it; for example, 1920 gives 640. With zero, the
        // dimen resource is used when an activity and its resources exist; otherwise the height is
        // 0 / 3, which is 0.
        if (windowHeight == 0) {
            if (activity == null) {
                wmParams.height = windowHeight / 3;
            } else {
                Resources resources = activity.getResources();

                if (resources == null) {
                    wmParams.height = windowHeight / 3;
                } else {
                    wmParams.height = resources.getDimensionPixelSize(
                            ResourceUtil.getResourceId(
                                    "dimen", "mumu_sdk_floating_hide_dialog_height"));
                }
            }
        } else {
            wmParams.height = windowHeight / 3;
        }

        return wmParams;
    }

    private void applyIconSize() {
        // On builds the checker reports as x86, the icon size and the title's top margin use
        // mumu_sdk_float_bt_size_simulator and mumu_sdk_dp_21 instead of the regular dimensions.
        boolean x86 = DeviceArchChecker.isKnownX86Build();

        if (iconView != null) {
            ViewGroup.LayoutParams params = iconView.getLayoutParams();
            if (params != null) {
                // Width and height get the same pixel size, so the icon is square and
                // getHideIconRadius's half width is also half its height.
                params.width = params.height = getResources().getDimensionPixelSize(
                        ResourceUtil.getResourceId(
                                "dimen", x86?
                                        "mumu_sdk_float_bt_size_simulator": "mumu_sdk_float_bt_size"));
                iconView.setLayoutParams(params);
            }
        }

        TextView titleView = (TextView) findViewById(
                ResourceUtil.getResourceId(
                        "id", "mumu_sdk_floating_hide_title"));
        if (titleView != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
            if (params != null) {
                params.topMargin = getResources().getDimensionPixelSize(
                        ResourceUtil.getResourceId(
                                "dimen", x86?
                                        "mumu_sdk_dp_21": "mumu_sdk_dp_15"));
                titleView.setLayoutParams(params);
            }
        }
    }

    public void setIconHovered(boolean hovered) {
        // 避免重复赋值
        if (hovered &&
                iconResId == ResourceUtil.getResourceId(
                        "drawable", "mumu_sdk_icon_floating_hide_hovered")) {
            return;
        } else if (!hovered &&
                iconResId == ResourceUtil.getResourceId(
                        "drawable", "mumu_sdk_icon_floating_hide")) {
            return;
        }

        // Reached only when the requested state differs from the current drawable, so
        // setImageResource runs once per change.
        iconResId = hovered? ResourceUtil.getResourceId(
                "drawable", "mumu_sdk_icon_floating_hide_hovered") :
                ResourceUtil.getResourceId(
                        "drawable", "mumu_sdk_icon_floating_hide");
        if (iconView != null) {
            try {
                iconView.setImageResource(iconResId);
            } catch(Exception e) {
                SdkLog.logException(e);
            }
        }
    }

    public float getHideIconCenterX() {
        if (iconView != null) {
            // Adds the left padding and half the width to the view's x within its parent; for
            // example, x 100, padding 10 and width 80 give 150.
            return iconView.getX() + iconView.getPaddingLeft() +
                    iconView.getWidth() * 0.5f;
        } else {
            return -1f;
        }
    }

    public float getHideIconCenterY() {
        if (iconView != null) {
            return iconView.getY() + iconView.getPaddingTop() +
                    iconView.getHeight() * 0.5f;
        } else {
            return -1f;
        }
    }

    public int getHideIconRadius() {
        if (iconView != null) {
            // Half the width in whole pixels, so 81 gives 40.
            return iconView.getWidth() / 2;
        } else {
            return 0;
        }
    }
}
