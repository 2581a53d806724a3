package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The tip bubble shown to the right of the floating ball.
 */
public class MuMuBallTipsViewRight extends TextView {

    public MuMuBallTipsViewRight(Context context) {
        super(context);
    }

    public MuMuBallTipsViewRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
