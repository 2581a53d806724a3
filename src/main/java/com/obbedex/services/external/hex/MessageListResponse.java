/*
 * Holds the server's message list as parsed from JSON: the items array, with each entry read by
 * JSON key into a nested item and exposed only through getters; MessageList.convert turns it into
 * MessageEntry rows.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

/**
 * 消息列表（服务器返回）
 */
public class MessageListResponse extends BaseResponse {
    @FieldKey("items")
    @Expose2
    private ArrayList<MessageItemResponse> items;

    /**
     * Stays null if the parser never sets it, because the field has no initializer.
     */
    public ArrayList<MessageItemResponse> getItems() {
        return items;
    }

    public static class MessageItemResponse {
        @FieldKey("id")
        @Expose2
        private int id;

        @FieldKey("created_time")
        @Expose2
        private long createdTime;

        @FieldKey("msg_type")
        @Expose2
        private int msgType;

        @FieldKey("redot")
        @Expose2
        private int redot;

        @FieldKey("title")
        @Expose2
        private String title;

        public int getId() {
            return id;
        }

        public long getCreatedTime() {
            return createdTime;
        }

        public int getMsgType() {
            return msgType;
        }

        public int getRedot() {
            return redot;
        }

        public String getTitle() {
            return title;
        }
    }
}
