/*
 * Shows a modal login tip with a subtitle, an optional link line and up to two buttons, all built
 * from resources looked up by name at run time. The static createLoginTip reports a page exposure
 * and builds the link text. It then passes fixed listeners to showTipDialog, which constructs the
 * dialog and shows it. Android then calls onCreate, which prepares the window and binds the views,
 * and onStart, which sizes the window. Button 1 sets a confirmed flag before closing, and every
 * close path goes through dismiss, which passes that flag to the dismiss listener.
 */
package com.obbedex.services.external.hex;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

public class LoginTipDialog extends Dialog {

    public interface CancelListener {
        void onCancel();
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * Receives true once button 1 has been clicked, by touch or by Enter; the close button, button
     * 2 and any other dismiss report false.
     */
    public interface DismissListener {
        void onDismiss(boolean confirmed);
    }

    /**
     * Receives the link view itself, so the handler can take a Context from it.
     */
    public interface LinkListener {
        void onLinkClick(View view);
    }

    private View buttonLayout;
    private TextView button1;
    private TextView button2;
    private View closeButton;
    /**
     * Set only by the button 1 click and never reset, so every later dismiss of the same dialog
     * reports true.
     */
    private boolean confirmed = false;
    private final ConfirmListener confirmListener;
    /**
     * Width in unscaled units; zero or less falls back to 344 in applyWindowSize.
     */
    private final int windowWidth;
    private final CancelListener cancelListener;
    private final CharSequence subtitleContent;
    private TextView subtitleText;
    private TextView subtitleLinkView;
    private View subtitleLayout;
    private final DismissListener dismissListener;
    /**
     * String resource ids for the two buttons; -1 keeps whatever text the layout gives them.
     */
    private final int button1TextRes;
    private final int button2TextRes;
    private final CharSequence linkContent;
    private final LinkListener linkListener;

    /**
     * Only stores its arguments, because views are looked up later in onCreate. A null listener
     * later hides the matching button or link line.
     */
    public LoginTipDialog(Context context, int width, CharSequence subtitleContent, ConfirmListener confirmListener, CancelListener cancelListener, DismissListener dismissListener, CharSequence linkContent, LinkListener linkListener, int button1TextRes, int button2TextRes) {
        super(context);
        this.windowWidth = width;
        this.subtitleContent = subtitleContent;
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        this.dismissListener = dismissListener;
        this.linkContent = linkContent;
        this.linkListener = linkListener;
        this.button1TextRes = button1TextRes;
        this.button2TextRes = button2TextRes;
    }

    /**
     * Loads the protocol content string and appends a one-character piece coloured white. The span
     * is exclusive at both ends, so text added later does not take the colour. Returns null when
     * the context is null or when the lookup or colour parsing throws, and the caller then passes
     * that null on as the link text.
     */
    private static SpannableStringBuilder buildContentText(Context context) {
        if (context == null) {
            return null;
        }
        try {
            String content = context.getString(
                    ResourceUtil.getResourceId("string", "mumu_sdk_login_protocol_content2"));
            SpannableStringBuilder spannableStringBuilder =
                    new SpannableStringBuilder(content);
            ForegroundColorSpan foregroundColorSpan =
                    new ForegroundColorSpan(Color.parseColor("#FFFFFF"));
            SpannableString spannableString =
                    new SpannableString(
                            "?");
            spannableString.setSpan(foregroundColorSpan, 0,
                    spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(spannableString);
            return spannableStringBuilder;
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Constructs and shows the dialog in one step. A null context or any exception while
     * constructing or showing yields null, so callers must null-check the result instead of
     * catching.
     */
    public static LoginTipDialog showTipDialog(Context context, int width, CharSequence subtitleContent,
                                               ConfirmListener confirmListener, CancelListener cancelListener,
                                               DismissListener dismissListener, CharSequence linkContent,
                                               LinkListener linkListener, int button1TextRes, int button2TextRes) {
        if (context == null) {
            return null;
        }
        try {
            LoginTipDialog loginTipDialog = new LoginTipDialog(context, width,
                    subtitleContent, confirmListener, cancelListener, dismissListener,
                    linkContent, linkListener, button1TextRes, button2TextRes);
            loginTipDialog.show();
            return loginTipDialog;
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the protocol tip at width 400, with the tip string as the subtitle, the protocol
     * content as the link text and the confirm-and-next string on button 1. Button 2 gets -1, so
     * it keeps its layout text. The exposure report runs before the dialog exists, so it is
     * recorded even if showing fails later.
     */
    public static LoginTipDialog createLoginTip(final Context context, final HandlerHost hostHandler,
                                                final ConfirmListener confirmListener) {
        if (context == null) {
            return null;
        }
        try {
            TrackHelper.reportLoginPageExposure(LoginPageNames.PAGE_PROTOCOL_TIP,
                    BaseLoginFragment.getSource(LoginPageNames.PAGE_PROTOCOL_TIP));
            // Scale setup runs here before any sizes are taken; applyLayoutSizes calls it again.
            UiScaleUtil.initIfNeeded(context);
            String tip = context.getString(ResourceUtil.getResourceId("string",
                    "mumu_sdk_login_protocol_content1_tip"));
            SpannableStringBuilder spannableStringBuilder = buildContentText(context);
            return showTipDialog(context, 400,
                    tip, new ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            if (confirmListener != null) {
                                confirmListener.onConfirm();
                            }
                            if (hostHandler != null) {
                                hostHandler.setVisible(true);
                            }
                        }
                    },
                    new CancelListener() {
                        @Override
                        public void onCancel() {
                        }
                    },
                    new DismissListener() {
                        // Sends one of two event labels, chosen by whether button 1 confirmed the
                        // dialog, with the same source as the exposure report.
                        @Override
                        public void onDismiss(boolean confirmed) {
                            TrackHelper.trackEvent(confirmed ?
                                    "\u9690\u79c1\u534f\u8bae\u4e8c\u6b21\u786e\u8ba4\u5f39\u7a97-\u540c\u610f\u5e76\u7ee7\u7eed" :
                                    "\u9690\u79c1\u534f\u8bae\u4e8c\u6b21\u786e\u8ba4\u5f39\u7a97-\u53d6\u6d88", BaseLoginFragment.getSource(LoginPageNames.PAGE_PROTOCOL_TIP));
                        }
                    },
                    spannableStringBuilder, new LinkListener() {
                        @Override
                        public void onLinkClick(View view) {
                            try {
                                String userAgreementUrl =
                                        MumuApi.getInstance().getUserAgreementUrl();
                                H5Launcher.launchUrl(view.getContext(),
                                        userAgreementUrl);
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    }, ResourceUtil.getResourceId("string",
                            "mumu_sdk_confirm_and_next"), -1);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    /**
     * Converts fixed design sizes to pixels and applies them. The close button is a square with
     * equal padding. The subtitle's top margin equals the close button size, so the text starts
     * below it. Both subtitle views get 16-unit text, the button row gets a bottom margin, and the
     * buttons are equal in size with a gap before button 2. Margins change only when a view's
     * params are MarginLayoutParams, and the params are set back on the view so the change takes
     * effect.
     */
    private void applyLayoutSizes() {
        UiScaleUtil.initIfNeeded(getContext());
        int buttonGap = UiScaleUtil.scaledPixels(8);
        int closeBtnPadding = UiScaleUtil
                .scaledPixels(11);
        int subtitleMargin = UiScaleUtil.scaledPixels(16);
        int textMinHeight = UiScaleUtil.scaledPixels(24);
        int btnLayoutBottomMargin = UiScaleUtil.scaledPixels(27);
        int buttonHeight = UiScaleUtil.scaledPixels(32);
        int closeBtnSize = UiScaleUtil.scaledPixels(40);
        int buttonWidth = UiScaleUtil
                .scaledPixels(128);
        if (this.closeButton != null) {
            ViewGroup.LayoutParams viewSize = ViewUtils.setViewSize(this.closeButton,
                    closeBtnSize, closeBtnSize);
            if (viewSize instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams =
                        (ViewGroup.MarginLayoutParams) viewSize;
                marginLayoutParams.topMargin = 0;
                marginLayoutParams.setMarginEnd(0);
                this.closeButton.setLayoutParams(viewSize);
            }
            this.closeButton.setPadding(closeBtnPadding, closeBtnPadding, closeBtnPadding,
                    closeBtnPadding);
            // initViews binds the same dismiss action on the close button again right after this
            // method returns.
            ViewUtils.setClickListener(this.closeButton,
                    new ViewUtils.ClickAction() {
                        @Override
                        public void onClick() {
                            try {
                                LoginTipDialog.this.dismiss();
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    });
        }
        if (this.subtitleLayout != null) {
            ViewGroup.LayoutParams layoutParams = this.subtitleLayout.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams =
                        (ViewGroup.MarginLayoutParams) layoutParams;
                marginLayoutParams.topMargin = closeBtnSize;
                marginLayoutParams.setMarginStart(subtitleMargin);
                marginLayoutParams.setMarginEnd(subtitleMargin);
                this.subtitleLayout.setLayoutParams(layoutParams);
            }
        }
        if (this.subtitleText != null) {
            this.subtitleText.setMinHeight(textMinHeight);
            UiScaleUtil.setScaledTextSize(this.subtitleText, 16);
        }
        if (this.subtitleLinkView != null) {
            this.subtitleLinkView.setMinHeight(textMinHeight);
            UiScaleUtil.setScaledTextSize(this.subtitleLinkView, 16);
        }
        if (this.buttonLayout != null) {
            ViewGroup.LayoutParams layoutParams = this.buttonLayout.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = btnLayoutBottomMargin;
                this.buttonLayout.setLayoutParams(layoutParams);
            }
        }
        ViewUtils.setViewSize(this.button1, buttonWidth, buttonHeight);
        UiScaleUtil.setScaledTextSize(this.button1, 14);
        if (this.button2 != null) {
            ViewGroup.LayoutParams viewSize = ViewUtils.setViewSize(this.button2,
                    buttonWidth, buttonHeight);
            if (viewSize instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) viewSize).setMarginStart(buttonGap);
                this.button2.setLayoutParams(viewSize);
            }
            UiScaleUtil.setScaledTextSize(this.button2, 14);
        }
    }

    /**
     * Inflates the named layout and resolves each view by resource name; any view the layout lacks
     * stays null and its setup is skipped. Sizes are applied before texts and listeners are bound.
     * A null listener hides the matching link line or button with GONE and leaves it without a
     * click handler.
     */
    private void initViews() {
        setContentView(
                ResourceUtil.getResourceId("layout", "mumu_sdk_dialog_login_tip"));
        this.closeButton = findViewById(
                ResourceUtil.getResourceId("id", "mumu_sdk_tip_close_btn"));
        this.subtitleLayout = findViewById(
                ResourceUtil.getResourceId("id", "mumu_sdk_tip_subtitle_layout"));
        this.subtitleText = findViewById(
                ResourceUtil.getResourceId("id", "mumu_sdk_tip_subtitle"));
        this.subtitleLinkView = findViewById(
                ResourceUtil.getResourceId("id", "mumu_sdk_tip_subtitle_link"));
        this.buttonLayout = findViewById(
                ResourceUtil.getResourceId("id", "mumu_sdk_tip_btn_layout"));
        this.button1 = findViewById(
                ResourceUtil.getResourceId("id", "mumu_sdk_tip_button_1"));
        this.button2 = findViewById(
                ResourceUtil.getResourceId("id", "mumu_sdk_tip_button_2"));
        applyLayoutSizes();
        ViewUtils.setClickListener(this.closeButton,
                new ViewUtils.ClickAction() {
                    @Override
                    public void onClick() {
                        try {
                            LoginTipDialog.this.dismiss();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                });
        if (this.subtitleText != null) {
            this.subtitleText.setText(subtitleContent);
        }
        if (this.subtitleLinkView != null) {
            ViewUtils.setVisibilityIfChanged(this.subtitleLinkView,
                    this.linkListener != null ? View.VISIBLE : View.GONE);
            this.subtitleLinkView.setText(linkContent);
            if (this.linkListener != null) {
                ViewUtils.setClickListener(this.subtitleLinkView,
                        new ViewUtils.ClickAction() {
                            @Override
                            public void onClick() {
                                LoginTipDialog.this.linkListener.onLinkClick(
                                        LoginTipDialog.this.subtitleLinkView);
                            }
                        });
            }
        }
        if (this.button1 != null) {
            ViewUtils.setVisibilityIfChanged(this.button1,
                    confirmListener != null ? View.VISIBLE : View.GONE);
            if (button1TextRes != -1) {
                this.button1.setText(button1TextRes);
            }
            if (confirmListener != null) {
                ViewUtils.setClickListener(this.button1,
                        new ViewUtils.ClickAction() {
                            // Sets confirmed before calling the listener and dismissing, so the
                            // dismiss listener sees true.
                            @Override
                            public void onClick() {
                                LoginTipDialog.this.confirmed = true;
                                LoginTipDialog.this.confirmListener.onConfirm();
                                LoginTipDialog.this.dismiss();
                            }
                        });
            }
        }
        if (this.button2 != null) {
            ViewUtils.setVisibilityIfChanged(this.button2,
                    cancelListener != null ? View.VISIBLE : View.GONE);
            if (button2TextRes != -1) {
                this.button2.setText(button2TextRes);
            }
            if (cancelListener != null) {
                ViewUtils.setClickListener(this.button2,
                        new ViewUtils.ClickAction() {
                            // Calls cancel and then closes; confirmed stays false, so the dismiss
                            // listener gets false.
                            @Override
                            public void onClick() {
                                LoginTipDialog.this.cancelListener.onCancel();
                                LoginTipDialog.this.dismiss();
                            }
                        });
            }
        }
    }

    /**
     * Runs from onStart, so the size is applied after onCreate has set the content, and again each
     * time the dialog starts. Width is scaled from windowWidth, or from 344 when that is zero or
     * less, and height from 160. For createLoginTip's 400 this gives scaledPixels(400) by
     * scaledPixels(160).
     */
    private void applyWindowSize() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        try {
            int width = UiScaleUtil.scaledPixels(
                    windowWidth <= 0 ? 344 : windowWidth);
            int height = UiScaleUtil.scaledPixels(
                    160);
            window.setLayout(width, height);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * setCancelable(false) keeps the back key and outside touches from closing the dialog, so it
     * closes only through its buttons or an explicit dismiss. The transparent background leaves
     * the look to the layout.
     */
    private void setupWindow() {
        setCancelable(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Dismisses first and then reports the confirmed flag. Close, confirm and cancel all end here,
     * so the listener runs for each of them and on every call.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss(this.confirmed);
        }
    }

    /**
     * Errors from the click are only logged, and the event still goes on to the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {
        try {
            // Enter and numpad enter act as a click on the first button
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER || keyEvent.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                if (this.button1 != null) {
                    this.button1.performClick();
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * Window setup must come before initViews, because the no-title feature has to be requested
     * before content is set.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setupWindow();
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        applyWindowSize();
    }
}
