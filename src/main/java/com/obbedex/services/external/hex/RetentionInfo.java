package com.obbedex.services.external.hex;

import java.io.Serializable;

public class RetentionInfo extends BaseResponse {

    public static int COUPON_TYPE_DISCOUNT = 1;
    public static int COUPON_TYPE_FULL_REDUCE = 0;

    @JsonKey("coupon_info")
    @JsonExposed
    public CouponInfo couponInfo = null;
    @JsonKey("order_info")
    @JsonExposed
    public OrderInfo2 orderInfo = null;
    @JsonKey("activity_info")
    @JsonExposed
    public ActivityInfo activityInfo = null;
    @JsonKey("title")
    @JsonExposed
    public String retentionTitle;

    @JsonKey("retention_type")
    @JsonExposed
    public int retentionType;

    public static int RETENTION_TYPE_OLD_COUPON = 2;
    public static int RETENTION_TYPE_NEW_COUPON = 3;

    public static int RETENTION_TYPE_TIME = 4;

    public static class ActivityInfo implements Serializable {
        @JsonKey("begin_time")
        @JsonExposed
        public int beginTime;

        @JsonKey("end_time")
        @JsonExposed
        public int endTime;
    }

    public static class OrderInfo2 implements Serializable {

        @JsonKey("order_price")
        @JsonExposed
        public int orderPrice;

        @JsonKey("rebate")
        @JsonExposed
        public int rebate;

        @JsonKey("should_pay")
        @JsonExposed
        public int shouldPay;
    }

    public static class CouponInfo extends BaseResponse {
        @JsonKey("begin_use_time")
        @JsonExposed
        public int beginUserTime;

        @JsonKey("issue_info")
        @JsonExposed
        public String couponDesc;

        @JsonKey("coupon_id")
        @JsonExposed
        public int couponId;

        @JsonKey("issue_name")
        @JsonExposed
        public String couponName;
        @JsonKey("coupon_type")
        @JsonExposed
        public int couponType;
        @JsonKey("discount")
        @JsonExposed
        public int discount;

        @JsonKey("is_expired")
        @JsonExposed
        public int isExpired;

        @JsonKey("is_used")
        @JsonExposed
        public boolean isUsed;

        @JsonKey("max_discount_amount")
        @JsonExposed
        public int maxDiscountAmount;

        @JsonKey("minimum_charges")
        @JsonExposed
        public int minimumCharges;

        @JsonKey("mobile_only")
        @JsonExposed
        public int mobileOnly;

        @JsonKey("par_value")
        @JsonExposed
        public int parValue;

        @JsonKey("user_coupon_id")
        @JsonExposed
        public String userCouponId;

        @JsonKey("valid_days")
        @JsonExposed
        public int validDays;

        @JsonKey("valid_time_type")
        @JsonExposed
        public int validTimeType;

        @JsonKey("valid_ttl")
        @JsonExposed
        public int validTtl;

        @JsonKey("expired_time")
        @JsonExposed
        public int expiredTime = 0;

        public float getDiscountFloat() {
            return discount / 10.0F;
        }
    }

    public boolean needPayRetention() {
        return this.retentionType == RETENTION_TYPE_OLD_COUPON || this.retentionType == RETENTION_TYPE_NEW_COUPON
                || this.retentionType == RETENTION_TYPE_TIME;
    }
}
