/*
 * Copies a user-centre service item into a MenuItem through its setters, so a menu can hold the
 * server's item data.
 */
package com.obbedex.services.external.hex;

/**
 * 用户中心的一个菜单项
 */
public class MenuItem extends UserInfoResponse.ServiceItem {

    /**
     * Returns the label itself, because no separate label URL is stored.
     */
    public String getLabelUrl() {
        return getLabel();
    }

    static MenuItem convert(UserInfoResponse.ServiceItem source) {
        MenuItem item = new MenuItem();
        item.setAction(source.getAction());
        item.setActionType(source.getActionType());
        item.setCount(source.getCount());
        item.setDisplayName(source.getDisplayName());
        item.setIcon(source.getIcon());
        item.setLabel(source.getLabel());
        item.setUnreadCount(source.getUnreadCount());
        item.setUrl(source.getUrl());
        return item;
    }
}
