package com.obbedex.services.external.hex;

import java.util.ArrayList;

/**
 * The user's gift cards that can pay for an order (MumuApi.requestGiftCards).
 */
public class GiftCardList extends BaseResponse {
    @FieldKey("gift_cards")
    @Expose2
    private ArrayList<GiftCard> giftCards = new ArrayList<>();

    public ArrayList<GiftCard> getGiftCards() {
        return giftCards;
    }
}
