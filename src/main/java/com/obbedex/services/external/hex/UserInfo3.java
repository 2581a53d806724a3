package com.obbedex.services.external.hex;

import java.util.ArrayList;

public class UserInfo3 extends BaseEnvelope{


    @JsonField("items")
    @Exposed
    private ArrayList<ServiceItem> items = new ArrayList<>();

    @JsonField("mobile")
    @Exposed
    private String mobile;

    @JsonField("nickname")
    @Exposed
    private String nickName;

    /**
     * Held as an int, so user_id must fit in 32 signed bits.
     */
    @JsonField("user_id")
    @Exposed
    private int uid;

    @JsonField("msg_unread_count")
    @Exposed
    private int unreadMsgCount;

    @JsonField("vip_info")
    @Exposed
    private VipDetail vipInfo;

    @JsonField("is_bind_mobile")
    @Exposed
    private boolean bindMobile;

    @JsonField("is_bind_weixin")
    @Exposed
    private boolean isBindWechat = false;

    @JsonField("is_set_psw")
    @Exposed
    private boolean setPsw;

    @JsonField("is_set_pay_psw")
    @Exposed
    private boolean setPayPsw;

    @JsonField("guide_bind_mobile_after_pay")
    @Exposed
    private boolean bindMobileAfterPay;

    @JsonField("check_screen_time")
    @Exposed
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
        @JsonField("action")
        @Exposed
        private String action;

        @JsonField("action_type")
        @Exposed
        private int actionType;

        @JsonField("count")
        @Exposed
        private int count;

        @JsonField("display_name")
        @Exposed
        private String displayName;

        @JsonField("icon")
        @Exposed
        private String icon;


        @JsonField("label")
        @Exposed
        private String label;

        @JsonField("unread_count")
        @Exposed
        private int unreadCount;

        @JsonField("url")
        @Exposed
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
        @JsonField("name")
        @Exposed
        private String levelName;

        @JsonField("level")
        @Exposed
        private int level;

        @JsonField("current_exp")
        @Exposed
        private int currentExp;

        @JsonField("exp_promotion")
        @Exposed
        private int expPromotion;

        @JsonField("next_level_distance")
        @Exposed
        private String nextLevelDistance;

        @JsonField("promotion_progress")
        @Exposed
        private int promotionProgress;

        @JsonField("expired_at")
        @Exposed
        private String expiredAt;

        @JsonField("url")
        @Exposed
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
