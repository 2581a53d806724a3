/*
 * Shows a privacy page with confirm and cancel buttons. Confirm closes the page through the
 * activity API and reports true to the handler's onPrivacyResult. Cancel opens a second dialog,
 * whose confirm closes the page and reports false while its close button only dismisses the dialog
 * and returns to the page. The back key is consumed and does nothing, so these buttons are the way
 * out. The page text comes from the "privacy_content" argument and is set as HTML on each resume.
 */
package com.obbedex.services.external.hex;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.login.HtmlTextView;

/**
 * 隐私
 */
public class PrivacyCancelFragment extends BaseFragment implements FragmentBackHandler {

    /**
     * Created anew each time cancel is tapped.
     */
    private Dialog privacyDialog;
    private View contentView;

    public static PrivacyCancelFragment newInstance() {
        PrivacyCancelFragment fragment = new PrivacyCancelFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void showCancelDialog() {
        // Centered dialog with no title and a transparent window background, so only the layout's
        // own drawing shows.
        privacyDialog = new Dialog(getActivity(), ResourceUtil.getResourceId("style", "MuMuSdkDialogThemeCenterDisplay"));
        privacyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        privacyDialog.setContentView(ResourceUtil.getResourceId("layout", "mumu_sdk_privacy_cancel_dialog"));

        Window window = privacyDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            if (layoutParams != null) {
                layoutParams.gravity = Gravity.CENTER;
                window.setAttributes(layoutParams);
            }
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        Button confirmButton = privacyDialog.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_dialog_confirm"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports false after dismissing the dialog and closing the page; the report is
                // sent even when the activity API is null.
                if (privacyDialog != null) {
                    privacyDialog.dismiss();
                    ActivityApi activityApi = getBaseActivityApi();
                    if (activityApi != null) {
                        activityApi.close(mAc);
                    }
                    MuMuApiImpl.getInstance().getHandler().onPrivacyResult(false, "");
                }
            }
        });

        Button closeButton = privacyDialog.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_dialog_close"));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (privacyDialog != null) {
                    privacyDialog.dismiss();
                }
            }
        });
        privacyDialog.show();
    }

    @Override
    public boolean onBackPressed() {
        // Returning true marks back as handled, so the page cannot be left with the back key.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(ResourceUtil.getResourceId("layout", "mumu_sdk_privacy_dialog_page"), container, false);
        View confirmView = contentView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_confirm"));
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityApi activityApi = getBaseActivityApi();
                if (activityApi != null) {
                    activityApi.close(mAc);
                }
                // The result is reported even when there is no activity API to close the page.
                MuMuApiImpl.getInstance().getHandler().onPrivacyResult(true, "");
            }
        });

        View cancelView = contentView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_cancel"));
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelDialog();
            }
        });
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // newInstance stores an empty bundle, so without a privacy_content entry the text is set
        // to empty. This runs on every resume, so the text is set again after returning to the
        // page, and any error while finding or setting the view is logged and ignored.
        Bundle args = getArguments();
        String content = args.getString("privacy_content", "");
        try {
            HtmlTextView htmlTextView = contentView.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_tips"));
            htmlTextView.setText(Html.fromHtml(content), TextView.BufferType.SPANNABLE);
        } catch (Exception e) {
            SdkLog.logException(e);
        }
    }
}
