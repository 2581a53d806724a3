package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The "get SMS code" button inside a MuMuEditTextLayout.
 */
public class MuMuCaptchaButton extends Button {

    public MuMuCaptchaButton(Context context) {
        super(context);
    }

    public MuMuCaptchaButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
