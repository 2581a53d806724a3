/*
 * Flattens a UserInfoResponse into a plain snapshot: convert copies each field and converts the
 * vip info and the menu items with their own convert methods. After that, only the two password
 * flags have setters. The other fields change only through a new snapshot, and the item list is
 * handed out as is.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

/**
 * 缓存的用户信息（由服务器返回的UserInfoResponse转换而来）
 */
public class CachedUserInfo {
    private int uid;
    private String mobile;
    private String nickName;
    private int unreadMsgCount;
    private VipInfo vipInfo;
    /**
     * Starts empty and is never reassigned, so it is not null even for a null response or one
     * without items.
     */
    private ArrayList<MenuItem> items = new ArrayList<>();
    private boolean bindMobile;
    private boolean bindWechat;
    private boolean setPsw;
    private boolean setPayPsw;
    private boolean bindMobileAfterPay;

    public static CachedUserInfo convert(UserInfoResponse info) {
        CachedUserInfo user = new CachedUserInfo();
        // A null response gives an empty user: uid 0, null texts and vip info, false flags.
        if (info == null) {
            return user;
        }
        user.uid = info.getUid();
        user.mobile = info.getMobile();
        user.nickName = info.getNickName();
        user.unreadMsgCount = info.getUnreadMsgCount();
        user.vipInfo = VipInfo.convert(info.getVipInfo());
        if (info.getItems() != null) {
            for (UserInfoResponse.ServiceItem item : info.getItems()) {
                user.items.add(MenuItem.convert(item));
            }
        }
        user.bindMobile = info.isBindMobile();
        user.bindWechat = info.isBindWechat();
        user.setPsw = info.isSetPsw();
        user.setPayPsw = info.isSetPayPsw();
        user.bindMobileAfterPay = info.isBindMobileAfterPay();
        return user;
    }

    public int getUid() {
        return uid;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickName() {
        return nickName;
    }

    public int getUnreadMsgCount() {
        return unreadMsgCount;
    }

    public VipInfo getVipInfo() {
        return vipInfo;
    }

    /**
     * The live list, not a copy: a caller's changes show in this object.
     */
    public ArrayList<MenuItem> getItems() {
        return items;
    }

    public boolean isBindMobile() {
        return bindMobile;
    }

    public boolean isBindMobileAfterPay() {
        return bindMobileAfterPay;
    }

    public boolean isSetPsw() {
        return setPsw;
    }

    public void setSetPsw(boolean setPsw) {
        this.setPsw = setPsw;
    }

    public boolean isSetPayPsw() {
        return setPayPsw;
    }

    public void setSetPayPsw(boolean setPayPsw) {
        this.setPayPsw = setPayPsw;
    }
}
