package com.obbedex.services.external.hex;

/**
 * One gift card's part of a gift card use (GiftCardUsageResult): the card and what it takes off
 * the order, in minor units.
 */
public class GiftCardUsage implements java.io.Serializable {
    @FieldKey("card_no")
    @Expose2
    private String cardId;

    @FieldKey("rebate")
    @Expose2
    private int cardRebateInt;

    public String getCardId() {
        return cardId;
    }

    public int getCardRebateInt() {
        return cardRebateInt;
    }
}
