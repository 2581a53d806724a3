/*
 * Builds each dialog lazily in two steps: the constructor calls createDialog once, and the first
 * show() creates the content view, attaches it and sizes the window from the subclass's width and
 * height. Later show() calls reuse that view. Because createDialog runs inside the base
 * constructor, subclass fields are not yet initialized when it is called.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseDialog {
    protected Activity activity;
    protected View contentView;
    protected Dialog dialog;

    protected abstract View createContentView();

    protected abstract Dialog createDialog();

    protected abstract int getDialogHeight();

    protected abstract int getDialogWidth();

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public BaseDialog(Activity activity) {
        this.activity = activity;
        this.dialog = createDialog();
    }

    /**
     * Sets the window size only after setContentView has run, which is why it is called just from
     * the first show().
     */
    private void applyWindowSize() {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = getDialogWidth();
        layoutParams.height = getDialogHeight();
        window.setAttributes(layoutParams);
    }

    protected int getResourceId(String name, String type) {
        return this.activity.getResources().getIdentifier(name, type, this.activity.getPackageName());
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * A null contentView marks the first show, so creating, attaching and sizing happen once per
     * instance.
     */
    public void show() {
        if (contentView == null) {
            contentView = createContentView();
            dialog.setContentView(contentView);
            applyWindowSize();
        }
        dialog.show();
    }
}
