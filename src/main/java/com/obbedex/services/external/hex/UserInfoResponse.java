/*
 * Holds the user profile answer: each field is filled from the JSON key named in its FieldKey, and
 * the nested objects become ServiceItem entries and a VipDetail. VipInfo.convert copies a
 * VipDetail into a VipInfo, and toQueryString builds a query string from a VipInfo. The getters
 * and setters only read and write fields, with no checks, and the setters change the object in
 * place.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

public class UserInfoResponse extends BaseResponse{


    /**
     * Starts as an empty list, so an object built directly returns a non-null list until
     * setItems(null) is called.
     */
    @FieldKey("items")
    @Expose2
    private ArrayList<ServiceItem> items = new ArrayList<>();

    @FieldKey("mobile")
    @Expose2
    private String mobile;

    @FieldKey("nickname")
    @Expose2
    private String nickName;

    /**
     * Held as an int, so user_id must fit in 32 signed bits.
     */
    @FieldKey("user_id")
    @Expose2
    private int uid;

    @FieldKey("msg_unread_count")
    @Expose2
    private int unreadMsgCount;

    /**
     * Null until it is set, and VipInfo.convert returns null for a null value.
     */
    @FieldKey("vip_info")
    @Expose2
    private VipDetail vipInfo;

    @FieldKey("is_bind_mobile")
    @Expose2
    private boolean bindMobile;

    /**
     * Initialised to false, the same value a boolean field would have anyway. isBindWechat reads
     * this field and setBindWechat writes it.
     */
    @FieldKey("is_bind_weixin")
    @Expose2
    private boolean isBindWechat = false;

    @FieldKey("is_set_psw")
    @Expose2
    private boolean setPsw;

    @FieldKey("is_set_pay_psw")
    @Expose2
    private boolean setPayPsw;

    @FieldKey("guide_bind_mobile_after_pay")
    @Expose2
    private boolean bindMobileAfterPay;

    @FieldKey("check_screen_time")
    @Expose2
    private boolean checkScreenTime;

    /**
     * Returns the stored list itself, not a copy; changes to it change this object.
     */
    public ArrayList<ServiceItem> getItems() {
        return items;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickName() {
        return nickName;
    }

    public int getUid() {
        return uid;
    }

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public VipDetail getVipInfo() {
        return vipInfo;
    }

    public boolean isBindMobile() {
        return bindMobile;
    }

    public boolean isBindMobileAfterPay() {
        return bindMobileAfterPay;
    }

    public boolean isBindWechat() {
        return isBindWechat;
    }

    public boolean isCheckScreenTime() {
        return checkScreenTime;
    }

    public boolean isSetPayPsw() {
        return setPayPsw;
    }

    public boolean isSetPsw() {
        return setPsw;
    }

    /**
     * From here on, the setters store any value as given, including null for the string and object
     * fields.
     */
    public void setBindMobile(boolean bindMobile) {
        this.bindMobile = bindMobile;
    }

    public void setBindMobileAfterPay(boolean bindMobileAfterPay) {
        this.bindMobileAfterPay = bindMobileAfterPay;
    }

    public void setBindWechat(boolean bindWechat) {
        isBindWechat = bindWechat;
    }

    public void setCheckScreenTime(boolean checkScreenTime) {
        this.checkScreenTime = checkScreenTime;
    }

    /**
     * Keeps the given reference. A null argument makes getItems return null.
     */
    public void setItems(ArrayList<ServiceItem> items) {
        this.items = items;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSetPayPsw(boolean setPayPsw) {
        this.setPayPsw = setPayPsw;
    }

    public void setSetPsw(boolean setPsw) {
        this.setPsw = setPsw;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUnreadMsgCount(int unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
    }

    public void setVipInfo(VipDetail vipInfo) {
        this.vipInfo = vipInfo;
    }

    /**
     * One element of the items array.
     */
    public static class ServiceItem{
        /**
         * Each ServiceItem field is read from its own key; none is computed from another.
         */
        @FieldKey("action")
        @Expose2
        private String action;

        @FieldKey("action_type")
        @Expose2
        private int actionType;

        /**
         * Held apart from unreadCount: the two come from different keys, and neither is derived
         * from the other.
         */
        @FieldKey("count")
        @Expose2
        private int count;

        @FieldKey("display_name")
        @Expose2
        private String displayName;

        /**
         * icon and url are plain strings used as received; nothing here checks or builds them.
         */
        @FieldKey("icon")
        @Expose2
        private String icon;


        @FieldKey("label")
        @Expose2
        private String label;

        @FieldKey("unread_count")
        @Expose2
        private int unreadCount;

        @FieldKey("url")
        @Expose2
        private String url;

        public String getAction() {
            return action;
        }

        public int getActionType() {
            return actionType;
        }

        public int getCount() {
            return count;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getIcon() {
            return icon;
        }

        public String getLabel() {
            return label;
        }

        public int getUnreadCount() {
            return unreadCount;
        }

        public String getUrl() {
            return url;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setActionType(int actionType) {
            this.actionType = actionType;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setUnreadCount(int unreadCount) {
            this.unreadCount = unreadCount;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * The vip_info object. expiredAt and nextLevelDistance are kept as the received strings, not
     * parsed.
     */
    public static class VipDetail{
        @FieldKey("name")
        @Expose2
        private String levelName;

        /**
         * level, currentExp, expPromotion and promotionProgress are ints, so toQueryString always
         * prints them as decimal numbers.
         */
        @FieldKey("level")
        @Expose2
        private int level;

        @FieldKey("current_exp")
        @Expose2
        private int currentExp;

        @FieldKey("exp_promotion")
        @Expose2
        private int expPromotion;

        @FieldKey("next_level_distance")
        @Expose2
        private String nextLevelDistance;

        @FieldKey("promotion_progress")
        @Expose2
        private int promotionProgress;

        @FieldKey("expired_at")
        @Expose2
        private String expiredAt;

        @FieldKey("url")
        @Expose2
        private String url;

        /**
         * Reads from a VipInfo argument, not from this class, and throws if it is null. Values are
         * appended as they are, with no encoding, and a null string appears as "null". Example:
         * name Gold, level 3, exp 120, promotion 200, progress 60 and no expiry give
         * "name=Gold&level=3&current_exp=120&exp_promotion=200&promotion_progress=60&expired_at=null".
         * next_level_distance and url are not included.
         */
        public static String toQueryString(com.obbedex.services.external.hex.VipInfo vipInfo)
        {
            return "name=" + vipInfo.getLevelName() +
                   "&level=" + vipInfo.getLevel() +
                   "&current_exp=" + vipInfo.getCurrentExp() +
                   "&exp_promotion=" + vipInfo.getExpPromotion() +
                   "&promotion_progress=" + vipInfo.getPromotionProgress() +
                   "&expired_at=" + vipInfo.getExpiredAt()
                    ;
        }

        /**
         * VipInfo.convert copies values through these getters into the matching setters, one field
         * at a time.
         */
        public int getCurrentExp() {
            return currentExp;
        }

        public int getExpPromotion() {
            return expPromotion;
        }

        public String getExpiredAt() {
            return expiredAt;
        }

        public int getLevel() {
            return level;
        }

        public String getLevelName() {
            return levelName;
        }

        public String getNextLevelDistance() {
            return nextLevelDistance;
        }

        public int getPromotionProgress() {
            return promotionProgress;
        }

        public String getUrl() {
            return url;
        }

        /**
         * The setters store values as given, without range checks.
         */
        public void setCurrentExp(int currentExp) {
            this.currentExp = currentExp;
        }

        public void setExpPromotion(int expPromotion) {
            this.expPromotion = expPromotion;
        }

        public void setExpiredAt(String expiredAt) {
            this.expiredAt = expiredAt;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setLevelName(String levelName) {
            this.levelName = levelName;
        }

        public void setNextLevelDistance(String nextLevelDistance) {
            this.nextLevelDistance = nextLevelDistance;
        }

        public void setPromotionProgress(int promotionProgress) {
            this.promotionProgress = promotionProgress;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

}
