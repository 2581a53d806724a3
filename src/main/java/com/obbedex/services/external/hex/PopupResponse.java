/*
 * Response model holding one "popup" object; the getters read its content, id and url and return
 * null when the popup is absent.
 */
package com.obbedex.services.external.hex;

public class PopupResponse extends BaseResponse {

    @FieldKey("popup")
    @Expose2
    public PopupItem item;

    public String getContent() {
        return item != null ? item.content : null;
    }

    public String getId() {
        return item != null ? item.id : null;
    }

    @Override
    public String getUrl() {
        // Overrides the base getter to return the popup's url.
        return item != null ? item.url : null;
    }

    public static class PopupItem {
        @FieldKey("content")
        @Expose2
        public String content;

        @FieldKey("id")
        @Expose2
        public String id;

        @FieldKey("url")
        @Expose2
        public String url;
    }
}
