/*
 * Holds the ad list of a server response. Each AdItem carries two strings, exposed only through
 * getters.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

/**
 * 广告列表
 */
public class AdsResponse extends BaseResponse {
    @FieldKey("ads")
    @Expose2
    private ArrayList<AdItem> ads;

    /**
     * Returns the stored list itself, or null when it was never set.
     */
    public ArrayList<AdItem> getAds() {
        return ads;
    }

    public static class AdItem {
        /** 点击跳转地址 */
        @FieldKey("url")
        @Expose2
        private String url;

        /** 图片地址 */
        @FieldKey("image")
        @Expose2
        private String image;

        public String getUrl() {
            return url;
        }

        public String getImage() {
            return image;
        }
    }
}
