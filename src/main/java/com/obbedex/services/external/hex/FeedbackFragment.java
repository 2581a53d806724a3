/*
 * Builds a feedback screen with a description field, a numeric contact field, a commit button and
 * a clickable service-link line, and posts the form through the API singleton's sendFeedback. Both
 * text watchers call updateCommitState, so the button is enabled only while both fields hold text.
 * The commit click and the IME send action on the contact field both lead to submitFeedback.
 * submitFeedback shows a loading dialog that each response path dismisses, and on success it
 * either goes back or closes, depending on which fragment opened the screen.
 */
package com.obbedex.services.external.hex;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.util.ResponseCallback;
import com.obbedex.services.view.TitleBarView;

public class FeedbackFragment extends BaseFragment {
    private View commitButton;
    private EditText contactInput;
    private EditText feedbackInput;

    /**
     * Requires both the description and the contact to be non-empty. onCreateView calls this once
     * at the end so the initial state matches the inflated fields.
     */
    private void updateCommitState() {
        this.commitButton.setEnabled((TextUtils.isEmpty(this.feedbackInput.getText()) || TextUtils.isEmpty(this.contactInput.getText())) ? false : true);
    }

    public static FeedbackFragment newInstance() {
        return new FeedbackFragment();
    }

    private void submitFeedback() {
        String feedback = this.feedbackInput.getEditableText().toString();
        // The IME send action calls submitFeedback whatever the button state, so the description
        // can still be empty here.
        if (TextUtils.isEmpty(feedback)) {
            ToastUtil.showToast(getActivity(), getString(ResourceUtil.getResourceId("string", "mumu_sdk_user_center_feedback_des_hint")));
            return;
        }
        String contact = this.contactInput.getEditableText().toString();
        final LoadingDialog loadingDialog = LoadingDialog.show(getActivity(), ResourceUtil.getResourceId("string", "mumu_sdk_user_center_feedback_committing"));
        // An empty contact, reachable only through the IME send path, is sent as null rather than
        // as an empty string.
        MumuApi.getInstance().sendFeedback(feedback, TextUtils.isEmpty(contact) ? null : contact, new ResponseCallback<BaseResponse>(getActivity()) {
            @Override
            public void onError(int code, String msg) {
                // Both onError and onSuccess dismiss the dialog created above, so it never
                // outlives the request's response.
                loadingDialog.dismiss();
                ToastUtil.showToast(FeedbackFragment.this.getActivity(), msg);
            }

            @Override
            public void onSuccess(BaseResponse baseResponse) {
                loadingDialog.dismiss();
                ToastUtil.showToast(FeedbackFragment.this.getActivity(), FeedbackFragment.this.getString(ResourceUtil.getResourceId("string", "mumu_sdk_user_center_feedback_success")));
                Bundle arguments = FeedbackFragment.this.getArguments();
                // When the FROM_TAG argument is "MenuFragment", the screen steps back to that
                // fragment. With no arguments or any other origin, it closes.
                if (arguments == null || !arguments.getString(BaseFragment.FROM_TAG, "").equals("MenuFragment")) {
                    FeedbackFragment.this.close();
                } else {
                    FeedbackFragment.this.back();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(ResourceUtil.getResourceId("layout", "mumu_sdk_feedback"), viewGroup, false);
        TitleBarView titleBarView = (TitleBarView) inflate.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_feedback_title_bar_view"));
        // The close button leaves through close() and the back button through back(); the success
        // path in submitFeedback chooses between the same two.
        titleBarView.setCloseButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackFragment.this.close();
            }
        });
        titleBarView.setBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackFragment.this.back();
            }
        }, getString(ResourceUtil.getResourceId("string", "mumu_sdk_user_center_feedback_title")));
        this.feedbackInput = (EditText) inflate.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_uc_feedback_text"));
        this.feedbackInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                FeedbackFragment.this.updateCommitState();
            }
        });
        // Checked once per view creation; the result gates the focus listeners on both fields.
        boolean isKnownX86Build = DeviceArchChecker.isKnownX86Build();
        if (isKnownX86Build) {
            this.feedbackInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // Forces a new layout pass each time focus enters or leaves the field.
                    FeedbackFragment.this.feedbackInput.requestLayout();
                }
            });
        }
        this.contactInput = (EditText) inflate.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_uc_feedback_contact"));
        // Only digits, capped at 11 chars.
        this.contactInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.contactInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        this.contactInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                FeedbackFragment.this.updateCommitState();
            }
        });
        if (isKnownX86Build) {
            this.contactInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    FeedbackFragment.this.contactInput.requestLayout();
                }
            });
        }
        this.commitButton = inflate.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_uc_feedback_commit"));
        this.commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackHelper.trackEvent("意见反馈", "点击提交意见反馈");
                FeedbackFragment.this.submitFeedback();
            }
        });
        this.contactInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Other actions than send return false and keep default
                // handling.
                if (EditorInfo.IME_ACTION_SEND != actionId) {
                    return false;
                }
                FeedbackFragment.this.submitFeedback();
                return true;
            }
        });
        TextView textView = (TextView) inflate.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_service_view"));
        SpannableString spannableString = new SpannableString(textView.getText());
        // The whole text of the service view, from 0 to its length, becomes one clickable span. A
        // tap opens the service URL in the host browser on known x86 builds, and otherwise in the
        // in-app browser using the view's context.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (DeviceArchChecker.isKnownX86Build()) {
                    HostBridge.openHostBrowser(new String[]{ServiceUrls.getServiceUrl()});
                    return;
                }
                HostBridge.openInnerBrowser(view.getContext(), ServiceUrls.getServiceUrl());
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                // Keeps the link without an underline; its color comes from the separate
                // ForegroundColorSpan below.
                textPaint.setUnderlineText(false);
            }
        }, 0, textView.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#A3ABB9")), 0, textView.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod lets the ClickableSpan receive taps, and the transparent highlight
        // hides the press highlight.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        textView.setText(spannableString);
        updateCommitState();
        // Logs the screen event each time the view is created. The commit click logs the same
        // category with a click label.
        TrackHelper.trackEvent("意见反馈");
        return inflate;
    }
}
