package com.obbedex.services.external.hex;

import android.app.Fragment;
import android.os.Bundle;

import com.obbedex.services.core.BaseFragment;

/**
 * Builds the account pages the pay screens open.
 */
public class PageFactory {

    /**
     * The page that sets a pay password before paying with SDK coin. When it is done it closes
     * with the pay status the activity has (NewPasswordFragment from the goods page).
     */
    public static Fragment createSetPswPage() {
        return createSetPswPage("fragment_tag_goods_info");
    }

    /**
     * The same page opened from another page (fromTag), which it goes back to when done.
     */
    public static Fragment createSetPswPage(String fromTag) {
        Fragment fragment = new NewPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", "type_update_pay_psw");
        bundle.putInt("theme", 2);
        bundle.putInt("center_title_id", ResourceUtil.getResourceId("string", "mumu_sdk_pay_set_pay_password"));
        bundle.putString(BaseFragment.FROM_TAG, fromTag);
        fragment.setArguments(bundle);
        return fragment;
    }
}
