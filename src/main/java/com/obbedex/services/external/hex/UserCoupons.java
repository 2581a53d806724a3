/*
 * Holds a coupon list response whose fields are filled from the keys named in @FieldKey. Coupons
 * arrive in three groups, unused, expired and used, held by CouponGroups. getCoupons merges them
 * into a single list in that order, skipping any group that is null. Each Coupon exposes its
 * fields through getters, with two adjusting the raw value: the usable channel falls back to an
 * empty string and the mobile-only flag becomes a boolean.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

public class UserCoupons extends BaseResponse {

    @FieldKey("coupons")
    @Expose2
    public CouponGroups coupons;

    /**
     * Builds a new list on each call, so adding to or removing from it leaves the groups
     * unchanged; the result is empty when coupons is null.
     */
    public ArrayList<Coupon> getCoupons() {
        ArrayList<Coupon> arrayList = new ArrayList<>();
        if (this.coupons != null) {
            if (this.coupons.getUnused() != null) {
                arrayList.addAll(this.coupons.getUnused());
            }
            if (this.coupons.getExpired() != null) {
                arrayList.addAll(this.coupons.getExpired());
            }
            if (this.coupons.getUsed() != null) {
                arrayList.addAll(this.coupons.getUsed());
            }
        }
        return arrayList;
    }

    public void setCoupons(CouponGroups couponGroups) {
        this.coupons = couponGroups;
    }

    public static class Coupon {
        @FieldKey("begin_use_time")
        @Expose2
        private long beginUseTime;
        @FieldKey("discount")
        @Expose2
        private int discount;
        @FieldKey("expired_time")
        @Expose2
        private long expiredTime;
        /**
         * The field names differ from their keys here and below: id, title, typeDesc and value
         * come from user_coupon_id, issue_name, coupon_type_desc and par_value.
         */
        @FieldKey("user_coupon_id")
        @Expose2
        private String id;
        @FieldKey("minimum_charges")
        @Expose2
        private int minimumCharges;
        @FieldKey("mobile_only")
        @Expose2
        private int mobileOnly;
        @FieldKey("show_redot")
        @Expose2
        private int showRedot;
        @FieldKey("issue_name")
        @Expose2
        private String title;
        @FieldKey("coupon_type_desc")
        @Expose2
        private String typeDesc;
        @FieldKey("usable_channel")
        @Expose2
        private String usableChannel;
        @FieldKey("usable_game")
        @Expose2
        private String usableGame;
        @FieldKey("use_time")
        @Expose2
        private long useTime;
        @FieldKey("par_value")
        @Expose2
        private int value;

        public long getBeginUseTime() {
            return this.beginUseTime;
        }

        public int getDiscount() {
            return this.discount;
        }

        public long getExpiredTime() {
            return this.expiredTime;
        }

        public String getId() {
            return this.id;
        }

        public int getMinimumCharges() {
            return this.minimumCharges;
        }

        public int getShowRedot() {
            return this.showRedot;
        }

        public String getTitle() {
            return this.title;
        }

        public String getTypeDesc() {
            return this.typeDesc;
        }

        public String getUsableChannel() {
            // Never returns null: a missing channel becomes "", while getUsableGame can still
            // return null.
            return this.usableChannel == null ? "" : this.usableChannel;
        }

        public String getUsableGame() {
            return this.usableGame;
        }

        public long getUseTime() {
            return this.useTime;
        }

        public int getValue() {
            return this.value;
        }

        public boolean isMobileOnly() {
            // Only the value 1 counts as true; 0 and any other number, such as 2, give false.
            return this.mobileOnly == 1;
        }
    }

    /**
     * Any group may stay null when its key is absent, and getCoupons allows for that.
     */
    public static class CouponGroups {
        @FieldKey("EXPIRED")
        @Expose2
        public ArrayList<Coupon> expired;
        @FieldKey("UNUSED")
        @Expose2
        public ArrayList<Coupon> unused;
        @FieldKey("USED")
        @Expose2
        public ArrayList<Coupon> used;

        public ArrayList<Coupon> getExpired() {
            return this.expired;
        }

        public ArrayList<Coupon> getUnused() {
            return this.unused;
        }

        public ArrayList<Coupon> getUsed() {
            return this.used;
        }

        public void setExpired(ArrayList<Coupon> arrayList) {
            this.expired = arrayList;
        }

        public void setUnused(ArrayList<Coupon> arrayList) {
            this.unused = arrayList;
        }

        public void setUsed(ArrayList<Coupon> arrayList) {
            this.used = arrayList;
        }
    }
}
