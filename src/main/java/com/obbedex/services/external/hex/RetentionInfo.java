/*
 * Holds a retention response filled in by field key: optional coupon, order and activity blocks, a
 * title and a retention type. needPayRetention tells whether the type is one of the three pay
 * retention types. CouponInfo.getDiscountFloat turns the stored discount into a decimal value.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

public class RetentionInfo extends BaseResponse {

    public static int COUPON_TYPE_DISCOUNT = 1;
    public static int COUPON_TYPE_FULL_REDUCE = 0;

    /**
     * The nested blocks start as null, so code reading them must handle a missing block.
     */
    @FieldKey("coupon_info")
    @Expose2
    public CouponInfo couponInfo = null;
    @FieldKey("order_info")
    @Expose2
    public OrderInfo orderInfo = null;
    @FieldKey("activity_info")
    @Expose2
    public ActivityInfo activityInfo = null;
    @FieldKey("title")
    @Expose2
    public String retentionTitle;

    @FieldKey("retention_type")
    @Expose2
    public int retentionType;

    /**
     * needPayRetention accepts only these three types; any other value, including the default 0,
     * gives false.
     */
    public static int RETENTION_TYPE_OLD_COUPON = 2;
    public static int RETENTION_TYPE_NEW_COUPON = 3;

    public static int RETENTION_TYPE_TIME = 4;

    public static class ActivityInfo implements Serializable {
        @FieldKey("begin_time")
        @Expose2
        public int beginTime;

        @FieldKey("end_time")
        @Expose2
        public int endTime;
    }

    public static class OrderInfo implements Serializable {

        @FieldKey("order_price")
        @Expose2
        public int orderPrice;

        @FieldKey("rebate")
        @Expose2
        public int rebate;

        @FieldKey("should_pay")
        @Expose2
        public int shouldPay;
    }

    public static class CouponInfo extends BaseResponse {
        @FieldKey("begin_use_time")
        @Expose2
        public int beginUserTime;

        @FieldKey("issue_info")
        @Expose2
        public String couponDesc;

        @FieldKey("coupon_id")
        @Expose2
        public int couponId;

        @FieldKey("issue_name")
        @Expose2
        public String couponName;
        @FieldKey("coupon_type")
        @Expose2
        public int couponType;
        @FieldKey("discount")
        @Expose2
        public int discount;

        @FieldKey("is_expired")
        @Expose2
        public int isExpired;

        @FieldKey("is_used")
        @Expose2
        public boolean isUsed;

        @FieldKey("max_discount_amount")
        @Expose2
        public int maxDiscountAmount;

        @FieldKey("minimum_charges")
        @Expose2
        public int minimumCharges;

        @FieldKey("mobile_only")
        @Expose2
        public int mobileOnly;

        @FieldKey("par_value")
        @Expose2
        public int parValue;

        @FieldKey("user_coupon_id")
        @Expose2
        public String userCouponId;

        @FieldKey("valid_days")
        @Expose2
        public int validDays;

        @FieldKey("valid_time_type")
        @Expose2
        public int validTimeType;

        @FieldKey("valid_ttl")
        @Expose2
        public int validTtl;

        @FieldKey("expired_time")
        @Expose2
        public int expiredTime = 0;

        /**
         * Divides the stored integer by ten in float arithmetic, so 85 gives 8.5 and 0 gives 0.0.
         */
        public float getDiscountFloat() {
            return discount / 10.0F;
        }
    }

    /**
     * Reads the constants at call time; a type of 0 or 1 returns false.
     */
    public boolean needPayRetention() {
        return this.retentionType == RETENTION_TYPE_OLD_COUPON || this.retentionType == RETENTION_TYPE_NEW_COUPON
                || this.retentionType == RETENTION_TYPE_TIME;
    }
}
