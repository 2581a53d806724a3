package com.obbedex.services.usercenter.coupon;

import com.obbedex.services.external.hex.MumuApi;
import com.obbedex.services.external.hex.ResourceUtil;
import com.obbedex.services.external.hex.UcListFragment;
import com.obbedex.services.external.hex.UserCoupons;
import com.obbedex.services.util.ResponseCallback;

/**
 * 我的优惠券: the user's coupons, unused first, then expired and used.
 */
public class CouponFragment extends UcListFragment<UserCoupons.Coupon> {

    @Override
    protected int getTitleRes() {
        return ResourceUtil.getResourceId("string", "mumu_sdk_user_center_coupon_title");
    }

    @Override
    protected void requestPage(int page, final PageCallback<UserCoupons.Coupon> callback) {
        MumuApi.getInstance().requestUserCoupons(page, PAGE_SIZE, new ResponseCallback<UserCoupons>(getActivity()) {
            @Override
            public void onSuccess(UserCoupons result) {
                callback.onPage(result.getCoupons());
            }

            @Override
            public void onError(int code, String msg) {
                callback.onFailed(msg);
            }
        });
    }

    @Override
    protected String getRowTitle(UserCoupons.Coupon item) {
        return item.getTitle();
    }

    /**
     * Par value and the least charge, both in yuan from the minor units.
     */
    @Override
    protected String getRowDetail(UserCoupons.Coupon item) {
        return getString(ResourceUtil.getResourceId("string", "mumu_sdk_user_center_coupon_detail"),
                yuan(item.getValue()), yuan(item.getMinimumCharges()));
    }

    private static String yuan(int minor) {
        return String.format(java.util.Locale.CHINA, "%.2f", minor / 100.0);
    }
}
