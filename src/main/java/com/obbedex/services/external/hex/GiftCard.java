/*
 * Holds one gift card as parsed from a response, with each field bound to its server key through
 * FieldKey and marked with Expose2. The getters and setters only read and write the fields, with
 * no checks or conversion.
 */
package com.obbedex.services.external.hex;

/**
 * 礼品卡
 */
public class GiftCard extends BaseResponse {

    /** 礼品卡编号 */
    @FieldKey("card_no")
    @Expose2
    private String cardId;

    /** 礼品卡名称 */
    @FieldKey("gift_card_name")
    @Expose2
    private String cardName;

    /** 卡源值 */
    @FieldKey("face_value_minor")
    @Expose2
    private int faceValueMinor;

    /** 余额	*/
    @FieldKey("balance_minor")
    @Expose2
    private int cardBalanceValue;

    /** 卡的有效开始时间 */
    @FieldKey("valid_start_time")
    @Expose2
    private String validStartTimeFormat;

    /** 卡的有效结束时间 */
    @FieldKey("valid_end_time")
    @Expose2
    private String validEndTimeFormat;

    /** 卡的有效结束时间戳 */
    @FieldKey("valid_end_time_ts")
    @Expose2
    private long validEndTimeTs;


    /**
     * Balance and face value are kept as the raw ints read from balance_minor and
     * face_value_minor.
     */
    public int getCardBalanceValue() {
        return cardBalanceValue;
    }

    public String getCardId() {
        return cardId;
    }

    public String getCardName() {
        return cardName;
    }

    public int getFaceValueMinor() {
        return faceValueMinor;
    }

    /**
     * The end time arrives both as preformatted text and as a separate timestamp; the two are
     * stored independently, and setting one does not update the other.
     */
    public String getValidEndTimeFormat() {
        return validEndTimeFormat;
    }

    public long getValidEndTimeTs() {
        return validEndTimeTs;
    }

    public String getValidStartTimeFormat() {
        return validStartTimeFormat;
    }

    public void setCardBalanceValue(int cardBalanceValue) {
        this.cardBalanceValue = cardBalanceValue;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setFaceValueMinor(int faceValueMinor) {
        this.faceValueMinor = faceValueMinor;
    }

    public void setValidEndTimeFormat(String validEndTimeFormat) {
        this.validEndTimeFormat = validEndTimeFormat;
    }

    public void setValidEndTimeTs(int validEndTimeTs) {
        this.validEndTimeTs = validEndTimeTs;
    }

    public void setValidStartTimeFormat(String validStartTimeFormat) {
        this.validStartTimeFormat = validStartTimeFormat;
    }
}
