/*
 * Turns a message list response into a serializable list of MessageEntry objects, copying the id,
 * created time, type, red dot and title of each item.
 */
package com.obbedex.services.external.hex;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 消息列表
 */
public class MessageList implements Serializable {

    private int uid;

    private ArrayList<MessageEntry> items;

    /**
     * A null response gives null; a response with null items gives a list whose items stay null
     * rather than empty; uid is not set here and stays 0.
     */
    public static MessageList convert(MessageListResponse response) {
        if (response == null) {
            return null;
        }
        MessageList list = new MessageList();
        ArrayList<MessageListResponse.MessageItemResponse> responseItems = response.getItems();
        ArrayList<MessageEntry> itemList = new ArrayList<>();
        if(responseItems == null) {
            return list;
        }
        for (MessageListResponse.MessageItemResponse responseItem : responseItems) {
            MessageEntry item = new MessageEntry();
            item.setId(responseItem.getId());
            item.setCreatedTime(responseItem.getCreatedTime());
            item.setMsgType(responseItem.getMsgType());
            item.setRedot(responseItem.getRedot());
            item.setTitle(responseItem.getTitle());
            itemList.add(item);
        }
        list.setItems(itemList);
        return list;
    }

    public ArrayList<MessageEntry> getItems() {
        return items;
    }

    public int getUid() {
        return uid;
    }

    public void setItems(ArrayList<MessageEntry> items) {
        this.items = items;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
