package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The tip bubble shown to the left of the floating ball.
 */
public class MuMuBallTipsViewLeft extends TextView {

    public MuMuBallTipsViewLeft(Context context) {
        super(context);
    }

    public MuMuBallTipsViewLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
