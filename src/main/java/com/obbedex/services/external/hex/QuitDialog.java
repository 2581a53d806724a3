/*
 * A cancelable confirmation dialog shown before leaving login, with close, confirm and cancel
 * buttons and a hidden checkbox. showDialog builds and shows it: show reports a page exposure,
 * onCreate prepares the window and then inflates, scales and wires the layout, and onStart sizes
 * the window. Confirm sets a flag, passes the checkbox state to the caller's QuitCallback and
 * dismisses, while close and cancel only dismiss. Every dismiss reports a click event whose button
 * label depends on that flag, so the order of these steps decides what gets reported.
 */
package com.obbedex.services.external.hex;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.obbedex.services.login.optimize.view.ProtocolCheckBoxView2;

public class QuitDialog extends Dialog {
    private final int dialogType;
    private final QuitCallback listener;
    private TextView contentView;
    private View closeButton;
    private ProtocolCheckBoxView2 protocolView;
    private TextView cancelButton;
    private View buttonLayout;
    private TextView confirmButton;
    /**
     * Becomes true only in onConfirm; because it starts false, every other way of closing is
     * reported as the cancel button.
     */
    private boolean confirmed = false;

    public QuitDialog(Context context, QuitCallback listener) {
        super(context);
        // The tracking calls in show and dismiss use the same page type.
        this.dialogType = LoginPageNames.PAGE_QUIT;
        this.listener = listener;
        UiScaleUtil.initIfNeeded(context);
    }

    /**
     * Used by both close and cancel, so confirmed stays false and the report names cancel; any
     * exception is only logged.
     */
    private void dismissSafely() {
        try {
            this.dismiss();
        } catch (Exception exception) {
            SdkLog.logException(exception);
        }
    }

    /**
     * A null context returns silently, and an exception while building or showing is logged rather
     * than rethrown, so the caller is not told about a failure.
     */
    public static void showDialog(Context context, final QuitCallback listener) {
        if (context == null) {
            return;
        }
        try {
            new QuitDialog(context, listener).show();
        } catch (Exception exception) {
            SdkLog.logException(exception);
        }
    }

    /**
     * Converts fixed design sizes to pixels through UiScaleUtil, which the constructor prepared
     * with initIfNeeded. A view is adjusted only if it was found, and its margins only when its
     * params are MarginLayoutParams.
     */
    private void adjustLayout() {
        int margin8 = UiScaleUtil.scaledPixels(8);
        int padding11 = UiScaleUtil.scaledPixels(11);
        int marginTop14 = UiScaleUtil.scaledPixels(14);
        int contentTopMargin = UiScaleUtil.scaledPixels(24);
        int btnLayoutBottomMargin = UiScaleUtil.scaledPixels(27);
        int buttonHeight = UiScaleUtil.scaledPixels(32);
        int closeBtnSize = UiScaleUtil.scaledPixels(40);
        int buttonWidth = UiScaleUtil.scaledPixels(128);
        if (this.closeButton != null) {
            // The params returned by setViewSize are changed and then set again so the new margins
            // take effect.
            ViewGroup.LayoutParams layoutParams = ViewUtils
                    .setViewSize(this.closeButton, closeBtnSize, closeBtnSize);
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) layoutParams;
                margin.topMargin = 0;
                margin.setMarginEnd(0);
                this.closeButton.setLayoutParams(layoutParams);
            }
            this.closeButton.setPadding(padding11, padding11, padding11, padding11);
        }

        if (this.contentView != null) {
            ViewGroup.LayoutParams layoutParams = this.contentView.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) layoutParams;
                // The content text is inset on top, start and end by the close button's own size
                // (40 scaled), which keeps it clear of that button.
                margin.topMargin = closeBtnSize;
                margin.setMarginStart(closeBtnSize);
                margin.setMarginEnd(closeBtnSize);
                this.contentView.setLayoutParams(layoutParams);
            }
            // Holds the text area to at least 24 scaled pixels tall.
            this.contentView.setMinHeight(contentTopMargin);
            UiScaleUtil.setScaledTextSize(this.contentView, 16);
        }

        if (this.protocolView != null) {
            ViewGroup.LayoutParams layoutParams = this.protocolView.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) layoutParams;
                margin.topMargin = marginTop14;
                this.protocolView.setLayoutParams(layoutParams);
            }
        }

        if (this.buttonLayout != null) {
            ViewGroup.LayoutParams layoutParams = this.buttonLayout.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) layoutParams;
                margin.bottomMargin = btnLayoutBottomMargin;
                this.buttonLayout.setLayoutParams(layoutParams);
            }
        }

        if (this.confirmButton != null) {
            // Confirm and cancel share a 128 by 32 scaled size, and cancel also gets an 8 scaled
            // start margin that spaces it from confirm.
            ViewUtils.setViewSize(this.confirmButton, buttonWidth, buttonHeight);
            UiScaleUtil.setScaledTextSize(this.confirmButton, 14);
        }

        if (this.cancelButton != null) {
            ViewGroup.LayoutParams layoutParams = ViewUtils
                    .setViewSize(this.cancelButton, buttonWidth, buttonHeight);
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).setMarginStart(margin8);
                this.cancelButton.setLayoutParams(layoutParams);
            }
            UiScaleUtil.setScaledTextSize(this.cancelButton, 14);
        }

    }

    /**
     * Views are looked up by resource name through ResourceUtil. Any view that is not found stays
     * null and is skipped here and in adjustLayout, so it gets no click action. adjustLayout runs
     * right after the lookups because it works on these fields.
     */
    private void initViews() {
        this.setContentView(
                ResourceUtil.getResourceId("layout", "mumu_sdk_dialog_quit_login"));
        this.closeButton = this.findViewById(
                ResourceUtil.getResourceId("id", "mumu_sdk_tip_close_btn"));
        this.contentView = this.findViewById(
                ResourceUtil.getResourceId("id", "mumu_sdk_tip_content"));
        this.protocolView = this.findViewById(
                ResourceUtil.getResourceId("id", "mumu_sdk_quit_protocol_view"));
        this.buttonLayout = this.findViewById(
                ResourceUtil.getResourceId("id", "mumu_sdk_tip_btn_layout"));
        this.confirmButton = this.findViewById(
                ResourceUtil.getResourceId("id", "mumu_sdk_tip_button_1"));
        this.cancelButton = this.findViewById(
                ResourceUtil.getResourceId("id", "mumu_sdk_tip_button_2"));
        this.adjustLayout();
        if (this.closeButton != null) {
            ViewUtils.setClickListener(this.closeButton, new ViewUtils.ClickAction() {
                @Override
                public void onClick() {
                    QuitDialog.this.dismissSafely();
                }
            });
        }

        if (this.contentView != null) {
            this.contentView.setText(
                    ResourceUtil.getResourceId("string", "mumu_sdk_doubt_to_quit"));
        }

        if (this.protocolView != null) {
            this.protocolView.setProtocolStyle(
                    ResourceUtil.getResourceId("color", "mumu_sdk_global_white"),
                    -1);
            String quitTip = this.getContext().getString(
                    ResourceUtil.getResourceId("string", "mumu_sdk_quit_tip"));
            this.protocolView.setProtocolText(quitTip, null);
            this.protocolView.refresh();
            // The checkbox is set up but hidden. onConfirm and dismiss still
            // read isChecked from it.
            ViewUtils.setVisibilityIfChanged(this.protocolView, View.GONE);
        }

        if (this.confirmButton != null) {
            ViewUtils.setClickListener(this.confirmButton, new ViewUtils.ClickAction() {
                @Override
                public void onClick() {
                    QuitDialog.this.onConfirm();
                }
            });
        }

        if (this.cancelButton != null) {
            ViewUtils.setClickListener(this.cancelButton, new ViewUtils.ClickAction() {
                @Override
                public void onClick() {
                    QuitDialog.this.dismissSafely();
                }
            });
        }

    }

    /**
     * Gives the window a fixed 344 by 160 scaled size each time onStart runs; a failure is logged
     * and leaves the default size.
     */
    private void applyWindowSize() {
        Window window = this.getWindow();
        if (window != null) {
            try {
                window.setLayout(UiScaleUtil.scaledPixels(344),
                        UiScaleUtil.scaledPixels(160));
            } catch (Exception exception) {
                SdkLog.logException(exception);
            }

        }
    }

    private void setupWindow() {
        // requestWindowFeature must be called before
        // setContentView, which is why onCreate runs setupWindow before initViews.
        this.setCancelable(true);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = this.getWindow();
        if (window != null) {
            // A transparent window, so only the layout's own background is drawn.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

    }

    /**
     * The flag is set before dismiss so that the report names the confirm button. The listener
     * receives isChecked as noRemind and is called only when both the checkbox and the listener
     * exist.
     */
    private void onConfirm() {
        try {
            this.confirmed = true;
            if (this.protocolView != null && this.listener != null) {
                boolean checked = this.protocolView.isChecked();
                this.listener.onResult(checked);
            }

            this.dismiss();
        } catch (Exception exception) {
            SdkLog.logException(exception);
        }

    }

    @Override
    public void dismiss() {
        super.dismiss();
        String buttonName = this.confirmed ? "确认按钮" : "取消按钮";
        if (this.protocolView != null) {
            boolean checked = this.protocolView.isChecked();
            TrackHelper.reportLoginElementClick(buttonName, LoginPageNames.getPageName(LoginPageNames.PAGE_QUIT), checked);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setupWindow();
        this.initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.applyWindowSize();
    }

    @Override
    public void show() {
        // super.show creates the dialog on its first call, and the exposure is then reported on
        // every show.
        super.show();
        TrackHelper.reportLoginPageExposure(LoginPageNames.PAGE_QUIT, LoginPageNames.getPageName(LoginPageNames.PAGE_QUIT));
    }

    /**
     * Receives the hidden checkbox's state only when confirm is pressed, never on close or cancel.
     */
    public interface QuitCallback {
        void onResult(boolean noRemind);
    }
}
