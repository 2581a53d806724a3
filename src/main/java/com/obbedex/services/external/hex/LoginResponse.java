/*
 * Describes the login reply as public fields. Each field is tagged with FieldKey to name its JSON
 * key, and a nested WebUrlMap holds page links. A smaller SimpleUserInfo reuses a subset of the
 * same keys. Field names do not always follow their keys, so match against the key, not the field
 * name.
 */
package com.obbedex.services.external.hex;

public class LoginResponse extends BaseResponse {
    
    /**
     * Field initializers set what an instance holds before any values are filled in: cancelable
     * starts true and the boolean flags below start false.
     */
    @Expose2
    @FieldKey("cancelable")
    public boolean cancelable = true;

    /**
     * The key user_id fills the int uid, while the key uid fills the string userObfId below, so
     * the two must not be swapped.
     */
    @Expose2
    @FieldKey("user_id")
    public int uid;

    @Expose2
    @FieldKey("uid")
    public String userObfId;

    @Expose2
    @FieldKey("user_token")
    public String userToken;

    @Expose2
    @FieldKey("game_user_id")
    public String gameUid;

    @Expose2
    @FieldKey("game_user_token")
    public String gameToken;

    @Expose2
    @FieldKey("is_bind_mobile")
    public boolean bindMobile = false;

    @Expose2
    @FieldKey("is_set_psw")
    public boolean setPsw = false;

    @Expose2
    @FieldKey("nickname")
    public String nickName;

    @Expose2
    @FieldKey("is_register")
    public boolean register = false;

    @Expose2
    @FieldKey("web_url_map")
    public WebUrlMap webUrlMapEnvelope;

    @Expose2
    @FieldKey("ticket")
    public String ticket;

    @Expose2
    @FieldKey("matrix_token")
    public String matrixToken;

    @Expose2
    @FieldKey("pa_token")
    public String platformToken;

    @Expose2
    @FieldKey("is_bind_weixin")
    public boolean isBindWechat = false;

    /**
     * Holds the page links found under web_url_map, and both response types use this same class
     * for them.
     */
    public static class WebUrlMap extends BaseResponse {
        @Expose2
        @FieldKey("vip")
        public String vipUrl;

        @Expose2
        @FieldKey("entry")
        public String entryUrl;

        @Expose2
        @FieldKey("coupon")
        public String couponUrl;

        @Expose2
        @FieldKey("wallet")
        public String walletUrl;

        @Expose2
        @FieldKey("gift")
        public String giftUrl;
    }

    /**
     * Uses the same keys, field names and types as the matching fields of the outer class.
     */
    public static class SimpleUserInfo extends BaseResponse {
        @Expose2
        @FieldKey("cancelable")
        public boolean cancelable = true;

        @Expose2
        @FieldKey("uid")
        public String userObfId;

        @Expose2
        @FieldKey("web_url_map")
        public WebUrlMap webUrlMapEnvelope;

        @Expose2
        @FieldKey("ticket")
        public String ticket;

        @Expose2
        @FieldKey("game_user_token")
        public String gameToken;

        @Expose2
        @FieldKey("matrix_token")
        public String matrixToken;

        @Expose2
        @FieldKey("game_user_id")
        public String gameUid;
    }
}
