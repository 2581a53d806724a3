package com.obbedex.services.usercenter.coupon;

import com.obbedex.services.core.BaseFragment;

/**
 * The user centre's coupon and wallet screens by launch action: "coupon" the coupon list,
 * "wallet" and "coin_recharge" the wallet. Another name gives null.
 */
public class CouponFragmentFactory {

    public static BaseFragment create(String action) {
        if ("coupon".equals(action)) {
            return new CouponFragment();
        }
        if ("wallet".equals(action) || "coin_recharge".equals(action)) {
            return new WalletFragment();
        }
        return null;
    }
}
