/*
 * Data object whose single coupon field is filled from the response's "coupon" key.
 */
package com.obbedex.services.external.hex;

/**
 * 当前用户的优惠券
 */
public class CouponResponse extends BaseResponse {

    @FieldKey("coupon")
    @Expose2
    private UserCoupons.Coupon info;

    public UserCoupons.Coupon getInfo() {
        return info;
    }
}
