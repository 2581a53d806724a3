package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Title bar of the pay pages: a back button on the left and a close button on the right.
 */
public class NewTitleBarView extends TitleBarView {

    public NewTitleBarView(Context context) {
        super(context);
    }

    public NewTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showBackButton(boolean show, View.OnClickListener backListener) {
        backView.setOnClickListener(backListener);
        backView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setOnBackClickListener(View.OnClickListener backListener) {
        showBackButton(true, backListener);
    }

    public void showCloseButton(boolean show, View.OnClickListener closeListener) {
        closeView.setOnClickListener(closeListener);
        closeView.setVisibility(show ? VISIBLE : GONE);
    }
}
