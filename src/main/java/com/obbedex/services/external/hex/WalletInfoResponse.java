package com.obbedex.services.external.hex;

public class WalletInfoResponse extends BaseResponse {

    @JsonField("data")
    @Expose2
    public WalletData data;

    public static class WalletData {
        @JsonField("coin")
        @Expose2
        public WalletItem coin;

        @JsonField("coupon")
        @Expose2
        public WalletItem coupon;
    }

    public static class WalletItem {
        @JsonField("enabled")
        @Expose2
        public boolean enabled;

        /**
         * The server key is spelled "seleted". The annotation must keep that spelling or
         * isSelected will not be filled.
         */
        @JsonField("seleted")
        @Expose2
        public boolean isSelected;

        @JsonField("unread_count")
        @Expose2
        public int unReadCount;
    }
}
