/*
 * Holds one message for the list screen, with a getter and setter per field; being Serializable,
 * it can travel in an Intent or Bundle.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;

/**
 * 一条消息
 */
public class MessageEntry implements Serializable {
    private int id;
    /**
     * Seconds since the epoch; MessageFragment multiplies by 1000 before formatting.
     */
    private long createdTime;
    private int msgType;
    /**
     * A value of 1 adds the unread mark in MessageFragment's row detail, and any other value shows
     * none.
     */
    private int redot;
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getRedot() {
        return redot;
    }

    public void setRedot(int redot) {
        this.redot = redot;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
