/*
 * Builds the settings panel from the mumu_sdk_uc_settings layout and binds four entry rows by
 * resource name. Each click pushes its page with entry(..., true). Password choices are made from
 * the cached user at click time, so a profile refreshed between clicks changes the page that
 * opens. Close and back both end the panel.
 */
package com.obbedex.services.external.hex;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.view.TitleBarView;

/**
 * 设置 panel (launch type 5): entries to the account screens. The password entries set a password
 * when the cached profile says none is set, else change it. The account pages pop back to this
 * page ("AccountManageFragment"); back on it closes the panel.
 */
public class SettingsFragments extends BaseFragment implements FragmentBackHandler {

    public static SettingsFragments newInstance() {
        return new SettingsFragments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getResourceId("layout", "mumu_sdk_uc_settings"), container, false);
        TitleBarView titleBar = (TitleBarView) view.findViewById(ResourceUtil.getResourceId("id", "mumu_sdk_title_bar_view"));
        titleBar.setTitle(getString(ResourceUtil.getResourceId("string", "mumu_sdk_settings_title")));
        titleBar.setCloseButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // A missing cached user counts as having no password, so the set page opens.
        bind(view, "mumu_sdk_settings_password", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CachedUserInfo user = SdkManager.getInstance().findCachedUser(SdkManager.getInstance().getUid());
                entry(user != null && user.isSetPsw() ? ChangePasswordFragment.newInstance() : SetPasswordFragment.newInstance(), true);
            }
        });
        bind(view, "mumu_sdk_settings_pay_password", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CachedUserInfo user = SdkManager.getInstance().findCachedUser(SdkManager.getInstance().getUid());
                // Without a pay password, the set page opens and is told to return to
                // "AccountManageFragment". Otherwise the old pay password is verified first, with
                // the title changed to modify.
                if (user == null || !user.isSetPayPsw()) {
                    entry(PageFactory.createSetPswPage("AccountManageFragment"), true);
                    return;
                }
                Fragment verify = new VerifyOldPayPswFragment();
                Bundle args = new Bundle();
                args.putInt("center_title_id", ResourceUtil.getResourceId("string", "mumu_sdk_user_center_modify_pay_password"));
                // FROM_TAG names the page this flow returns to when it finishes.
                args.putString(BaseFragment.FROM_TAG, "AccountManageFragment");
                verify.setArguments(args);
                entry(verify, true);
            }
        });
        bind(view, "mumu_sdk_settings_mobile", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entry(ChangePhoneFragment.newInstance(), true);
            }
        });
        bind(view, "mumu_sdk_settings_feedback", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entry(FeedbackFragment.newInstance(), true);
            }
        });
        return view;
    }

    @Override
    public boolean onBackPressed() {
        close();
        return true;
    }

    /**
     * Views are found by resource name through ResourceUtil rather than by generated ids.
     */
    private static void bind(View root, String idName, View.OnClickListener listener) {
        root.findViewById(ResourceUtil.getResourceId("id", idName)).setOnClickListener(listener);
    }
}
