/*
 * Holds a gift-card usage reply, the total rebate as an int and the per-card usages, which the
 * selection fragment reads to count cards and compute the amount left to pay.
 */
package com.obbedex.services.external.hex;

import java.util.ArrayList;

public class GiftCardUsageResult extends BaseResponse {

    @FieldKey("total_rebate")
    @Expose2
    private int totalRebateInt;

    @FieldKey("gift_card_usages")
    @Expose2
    private ArrayList<GiftCardUsage> giftCardDataList;

    public ArrayList<GiftCardUsage> getGiftCardDataList() {
        return giftCardDataList;
    }

    public int getTotalRebateInt() {
        return totalRebateInt;
    }

    public void setGiftCardDataList(ArrayList<GiftCardUsage> giftCardDataList) {
        this.giftCardDataList = giftCardDataList;
    }

    public void setTotalRebateInt(int totalRebateInt) {
        this.totalRebateInt = totalRebateInt;
    }
}
