/*
 * Response model for wallet state: coin and coupon entries, each a WalletItem with an enabled
 * flag, a selected flag and an unread count.
 */
package com.obbedex.services.external.hex;

public class WalletInfoResponse extends BaseResponse {

    @FieldKey("data")
    @Expose2
    public WalletData data;

    public static class WalletData {
        @FieldKey("coin")
        @Expose2
        public WalletItem coin;

        @FieldKey("coupon")
        @Expose2
        public WalletItem coupon;
    }

    public static class WalletItem {
        @FieldKey("enabled")
        @Expose2
        public boolean enabled;

        @FieldKey("seleted")
        @Expose2
        public boolean isSelected;

        @FieldKey("unread_count")
        @Expose2
        public int unReadCount;
    }
}
