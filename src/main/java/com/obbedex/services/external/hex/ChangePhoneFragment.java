/*
 * Shows the signed-in user's current mobile number with a button that starts the phone change
 * flow. onCreateView inflates the layout, wires it in initViews and then records a page event.
 * Every view, layout and string is looked up by name through ResourceUtil rather than by generated
 * ids. The user comes from the SdkManager cache for the current uid; when nothing is cached, the
 * number label is left as the layout set it.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;

/**
 * 修改手机号页
 */
public class ChangePhoneFragment extends BaseFragment {

    public static ChangePhoneFragment newInstance() {
        return new ChangePhoneFragment();
    }

    private void initViews(final View viewRoot) {
        TitleBarView titleBarView = viewRoot.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_title_bar_view"));
        titleBarView.setBackButton(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        back();
                    }
                },
                getString(ResourceUtil.getResourceId("string", "mumu_sdk_user_center_account_mobile"))
        );
        // Close calls finish on mAc and leaves the page stack as it is, while the back button
        // above only calls back().
        titleBarView.setCloseButton(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mAc.finish();
            }
        });

        // The lookup runs once when the views are built. The click listener below captures this
        // same object, so a number changed later is not read again until the view is recreated.
        CachedUserInfo userInfo = SdkManager.getInstance().findCachedUser(SdkManager.getInstance().getUid());

        if (userInfo != null) {
            String phone = userInfo.getMobile();
            ((TextView) viewRoot.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_current_mobile"))).setText(phone);
        }

        MuMuLoadingButton btn = viewRoot.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_input_button"));
        btn.setText(ResourceUtil.getResourceId("string", "mumu_sdk_user_center_go_to_change_phone"));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Both tracking calls run before navigation starts. The unbind report needs a
                // cached user and is skipped when none was found.
                TrackHelper.trackEvent("手机号码", "手机号码-更改手机号码");
                if (userInfo != null) {
                    TrackHelper.reportUnbindPhoneClick(userInfo.getMobile());
                }
                PayPageNavigator.startChangePhone(mAc);
            }
        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(ResourceUtil.getResourceId("layout", "mumu_sdk_uc_account_mobile"), container, false);
        initViews(view);
        TrackHelper.trackEvent("手机号码绑定");
        return view;
    }
}
