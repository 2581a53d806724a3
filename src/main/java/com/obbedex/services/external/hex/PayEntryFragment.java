package com.obbedex.services.external.hex;

import com.obbedex.services.data.bean.LoginInfo;

/**
 * The pay page a retention offer can send the user back to: the goods page of the order, opened
 * under this name.
 */
public class PayEntryFragment extends GoodsInfoFragment {

    public static PayEntryFragment newInstance(LoginInfo loginInfo, int payType) {
        PayEntryFragment fragment = new PayEntryFragment();
        fragment.setArguments(GoodsInfoFragment.newInstance(loginInfo, payType).getArguments());
        return fragment;
    }
}
