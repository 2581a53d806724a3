/*
 * Shows the user's messages as a paged list: for each page the base list fragment calls
 * requestPage, this loads the page from the server and converts it to MessageEntry items, then
 * supplies each row's title and detail.
 */
package com.obbedex.services.external.hex;

import com.obbedex.services.util.ResponseCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 我的消息: the user's messages, newest page first, an unread one marked.
 */
public class MessageFragment extends UcListFragment<MessageEntry> {

    public static MessageFragment newInstance() {
        return new MessageFragment();
    }

    @Override
    protected int getTitleRes() {
        return ResourceUtil.getResourceId("string", "mumu_sdk_user_center_message_title");
    }

    @Override
    protected void requestPage(int page, final PageCallback<MessageEntry> callback) {
        MumuApi.getInstance().requestMessages(page, PAGE_SIZE, new ResponseCallback<MessageListResponse>(getActivity()) {
            @Override
            public void onSuccess(MessageListResponse result) {
                // A failed conversion or a missing item list becomes an empty page, so the
                // callback never receives null.
                MessageList list = MessageList.convert(result);
                ArrayList<MessageEntry> entries = list != null ? list.getItems() : null;
                callback.onPage(entries != null ? entries : new ArrayList<MessageEntry>());
            }

            @Override
            public void onError(int code, String msg) {
                // Server errors reach the list only as a message; the code is dropped.
                callback.onFailed(msg);
            }
        });
    }

    @Override
    protected String getRowTitle(MessageEntry item) {
        return item.getTitle();
    }

    /**
     * The time (created_time in seconds), and the unread mark for a message with its red dot.
     */
    @Override
    protected String getRowDetail(MessageEntry item) {
        // Seconds are turned into milliseconds; as getCreatedTime is a long, the product cannot
        // overflow as an int would past about 2.1 million seconds.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(item.getCreatedTime() * 1000));
        return item.getRedot() == 1
                ? time + " " + getString(ResourceUtil.getResourceId("string", "mumu_sdk_user_center_message_unread")) : time;
    }
}
