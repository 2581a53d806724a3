package com.obbedex.services.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.obbedex.services.external.hex.ViewUtils;

/**
 * Title bar of the share-login page: a logo before the title, and one leave action on the close
 * button, or on the back button once showBackIcon is called.
 */
public class TitleBarView2 extends TitleBarView {

    public TitleBarView2(Context context) {
        super(context);
    }

    public TitleBarView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackListener(ViewUtils.ClickAction action) {
        ViewUtils.setClickListener(backView, action);
        ViewUtils.setClickListener(closeView, action);
        if (backView.getVisibility() != VISIBLE) {
            closeView.setVisibility(VISIBLE);
        }
    }

    public void showBackIcon() {
        backView.setVisibility(VISIBLE);
        closeView.setVisibility(GONE);
    }

    /**
     * A logo size of -1 keeps the drawable's own size.
     */
    public void setTitleAndLogo(int titleRes, int logoRes, int logoWidth, int logoHeight) {
        titleView.setText(titleRes);
        Drawable logo = logoRes != 0 ? getContext().getDrawable(logoRes) : null;
        if (logo != null) {
            logo.setBounds(0, 0, logoWidth > 0 ? logoWidth : logo.getIntrinsicWidth(), logoHeight > 0 ? logoHeight : logo.getIntrinsicHeight());
        }
        titleView.setCompoundDrawables(logo, null, null, null);
    }
}
