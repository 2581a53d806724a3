/*
 * Builds its layout from resources in onCreate, which runs only once show has displayed it, and
 * that happens only when the activity is present and not finishing. Each of the two buttons
 * dismisses the dialog and then calls its own callback; back cancels the dialog, which also calls
 * onCancel. The dismiss listener then reports the check box through onLockChanged on every close,
 * whichever way it happened.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

/**
 * Asked when the floating ball is dropped on the hide icon. "Hide" keeps it hidden (onCancel),
 * "Restore" shows it again (onConfirm); the "don't ask again" box is reported on dismiss.
 */
public class LockDialog extends Dialog {

    public interface Callback {
        void onCancel();

        void onConfirm();

        void onLockChanged(boolean checked);
    }

    private final Callback callback;
    /**
     * Set in onCreate; null before that, which the dismiss listener checks.
     */
    private CheckBox checkBox;

    private LockDialog(Activity activity, Callback callback) {
        super(activity);
        this.callback = callback;
    }

    public static LockDialog show(Activity activity, Callback callback) {
        LockDialog dialog = new LockDialog(activity, callback);
        // For a null or finishing activity the dialog is returned unshown, onCreate never runs and
        // no callback fires.
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getResourceId("layout", "mumu_sdk_dialog_lock"));
        // Outside touches cannot close it, so only the two buttons and back do.
        setCanceledOnTouchOutside(false);
        checkBox = findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_dialog_lock_checkbox"));
        findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_dialog_lock_hide")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before onCancel runs; the dismiss listener then reports
                // the box as well.
                dismiss();
                callback.onCancel();
            }
        });
        findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_dialog_lock_restore")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.onConfirm();
            }
        });
        // Back keeps the ball hidden, as "Hide" does.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Reached only through back, since outside touches are disabled.
                callback.onCancel();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Reports false when the box is unchecked or was never found.
                callback.onLockChanged(checkBox != null && checkBox.isChecked());
            }
        });
    }
}
