/*
 * Response model for popup data: a red-dot flag, a list of bubbles and a popup URL, with each
 * field tagged with a key name through FieldKey and Expose2.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

public class PopupConfig extends BaseResponse {
    @FieldKey("show_reddot")
    @Expose2
    public int showRedDot;
    @FieldKey("bubbles_info")
    @Expose2
    public ArrayList<BubbleInfo> items;
    @FieldKey("popup_url")
    @Expose2
    public String popupUrl;

    /**
     * Starts items as an empty list, so a new instance always has a non-null list.
     */
    public PopupConfig() {
        this.items = new ArrayList<>();
    }

    /**
     * One bubble: bubbleType holds one of the constants 1 to 7 below, along with a text and a
     * link.
     */
    public static class BubbleInfo {
        public static final int BUBBLES_TYPE_VIP_COUPON_TO_UP = 4;
        public static final int BUBBLES_TYPE_GIFT = 2;
        public static final int BUBBLES_TYPE_COUPON_EXPIRE = 6;
        public static final int BUBBLES_TYPE_COUPON_TO_GET = 3;
        public static final int BUBBLES_TYPE_COUPON_GET = 1;
        public static final int BUBBLES_TYPE_NOTIFY = 7;
        public static final int BUBBLES_TYPE_VIP_COUPON_TO_BIRTHDAY = 5;
        @FieldKey("bubble_type")
        @Expose2
        public int bubbleType;
        @FieldKey("text")
        @Expose2
        public String tips;
        @FieldKey("url")
        @Expose2
        public String url;
    }
}
