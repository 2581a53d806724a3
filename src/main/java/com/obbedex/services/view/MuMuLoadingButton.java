/*
 * Swaps the button's text for a loading string and disables it while loading. On stop it restores
 * the saved text and enables the button again.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.obbedex.services.external.hex.ResourceUtil;

/**
 * A button that shows a loading text and takes no clicks while its request runs.
 */
public class MuMuLoadingButton extends Button {
    private CharSequence idleText;

    public MuMuLoadingButton(Context context) {
        super(context);
    }

    public MuMuLoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startLoading() {
        // Only the first call saves the text, so a second startLoading does not store the loading
        // string as the idle text.
        if (idleText == null) {
            idleText = getText();
        }
        setText(ResourceUtil.getResourceId("string", "mumu_sdk_loading"));
        setEnabled(false);
    }

    public void stopLoading() {
        if (idleText != null) {
            setText(idleText);
            idleText = null;
        }
        setEnabled(true);
    }
}
