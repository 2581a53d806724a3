/*
 * Shows a confirmation dialog built from the shared confirm layout, with its subtitle set to the
 * unbind alert string. Cancel only closes the dialog; confirm closes it and then calls the
 * caller's ConfirmCallback. Open it through show, because show hands over the callback that
 * onCreate requires.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class UnbindWechatDialog extends DialogFragment {
    private ConfirmCallback callback;

    /**
     * The callback is set before show, so it is in place when onCreate runs. setCancelable(true)
     * lets back presses and outside taps close the dialog.
     */
    public static void show(Activity activity, ConfirmCallback callback) {
        UnbindWechatDialog dialog = new UnbindWechatDialog();
        dialog.setCallback(callback);
        dialog.show(activity.getFragmentManager(), "e5");
        dialog.setCancelable(true);
    }

    private void setCallback(ConfirmCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Themed with MuMuSdkConfirmDialog.
        setStyle(STYLE_NORMAL, ResourceUtil.getResourceId("style", "MuMuSdkConfirmDialog"));
        // Recreated by the system, the dialog no longer has the caller's callback, so it closes.
        if (callback == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceUtil.getResourceId("layout", "mumu_sdk_confirm_quit"), container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Any of these views may be absent from the layout, and missing ones are simply left
        // unwired.
        TextView subtitle = (TextView) view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_subtitle"));
        View cancel = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_input_button_1"));
        View confirm = view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_input_button_2"));

        if (subtitle != null) {
            subtitle.setText(ResourceUtil.getResourceId("string", "mumu_sdk_unbind_wechat_alert"));
        }

        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        if (confirm != null) {
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog closes first and the callback runs after. The callback field
                    // stays set, so it still fires.
                    dismiss();
                    callback.onConfirm();
                }
            });
        }
    }

    /**
     * 解绑微信确认回调
     */
    public interface ConfirmCallback {
        /**
         * Called once per confirm click, after the dialog has been dismissed.
         */
        void onConfirm();
    }
}
