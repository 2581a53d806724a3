/*
 * Parsed response whose nested "data" object holds a QR code URL and ticket; both getters return
 * null when data is absent instead of throwing.
 */
package com.obbedex.services.external.hex;

public class WechatQrcodeResult extends BaseResponse {
    @Expose2
    @FieldKey("data")
    public WechatInfo data;

    public static class WechatInfo {
        @Expose2
        @FieldKey("url")
        public String wechatUrl;

        @Expose2
        @FieldKey("ticket")
        public String wechatTicket;
    }

    public String getQrcodeUrl() {
        if (this.data == null) {
            return null;
        }
        return this.data.wechatUrl;
    }

    public String getWechatTicket() {
        if (this.data == null) {
            return null;
        }
        return this.data.wechatTicket;
    }
}
