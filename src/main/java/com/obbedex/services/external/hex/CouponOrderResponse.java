/*
 * Holds the server reply for a coupon order: how many coupons the user can apply and the pricing
 * of the chosen coupon. Fields are not set by the outer class's code; each one carries Expose2 and
 * a FieldKey key such as usable_coupon_cnt or order_info. CouponInfo is Serializable and adds
 * setters and update, so a held instance can be changed in place.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

public class CouponOrderResponse extends BaseResponse {
    public CouponInfo getOrderInfo() {
        return orderInfo;
    }

    public int getUsableCount() {
        return usableCount;
    }

    @Expose2
    @FieldKey(value = "usable_coupon_cnt")
    private int usableCount;

    @Expose2
    @FieldKey(value = "order_info")
    private CouponInfo orderInfo;

    public static class CouponInfo implements Serializable {
        public String getCouponId() {
            return couponId;
        }

        public String getCouponName() {
            return couponName;
        }

        public int getCouponPar() {
            return couponPar;
        }

        public int getDeductPrice() {
            return deductPrice;
        }

        public int getOrderPrice() {
            return orderPrice;
        }

        public int getShouldPay() {
            return shouldPay;
        }

        public void setCouponId(String couponId) {
            this.couponId = couponId;
        }

        public void setCouponName(String couponName) {
            this.couponName = couponName;
        }

        public void setCouponPar(int couponPar) {
            this.couponPar = couponPar;
        }

        public void setDeductPrice(int deductPrice) {
            this.deductPrice = deductPrice;
        }

        public void setOrderPrice(int orderPrice) {
            this.orderPrice = orderPrice;
        }

        public void setShouldPay(int shouldPay) {
            this.shouldPay = shouldPay;
        }

        /**
         * Overwrites all six fields with the values from info, so the object keeps its identity
         * but takes on the new coupon wholesale. A null info leaves every field unchanged instead
         * of clearing it.
         */
        public void update(CouponInfo info) {
            if (info == null) {
                return;
            }
            setCouponId(info.getCouponId());
            setCouponName(info.getCouponName());
            setCouponPar(info.getCouponPar());
            setDeductPrice(info.getDeductPrice());
            setOrderPrice(info.getOrderPrice());
            setShouldPay(info.getShouldPay());
        }

        /**
         * The id is bound to the key user_coupon_id, not to a key named coupon_id.
         */
        @Expose2
        @FieldKey(value = "user_coupon_id")
        private String couponId;
        @Expose2
        @FieldKey(value = "coupon_name")
        private String couponName;
        @Expose2
        @FieldKey(value = "coupon_par")
        private int couponPar;
        /**
         * This field's key is coupon_rebate, so the getter name and the key name differ.
         */
        @Expose2
        @FieldKey(value = "coupon_rebate")
        private int deductPrice;
        @Expose2
        @FieldKey(value = "order_price")
        private int orderPrice;
        @Expose2
        @FieldKey(value = "should_pay")
        private int shouldPay;
    }
}
