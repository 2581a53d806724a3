package com.obbedex.services.external.hex;

/**
 * 礼品卡
 */
public class GiftCard2 extends z1 {

    /** 礼品卡编号 */
    @c8("card_no")
    @e2
    private String cardId;

    /** 礼品卡名称 */
    @c8("gift_card_name")
    @e2
    private String cardName;

    /** 卡源值 */
    @c8("face_value_minor")
    @e2
    private int faceValueMinor;

    /** 余额	*/
    @c8("balance_minor")
    @e2
    private int cardBalanceValue;

    /** 卡的有效开始时间 */
    @c8("valid_start_time")
    @e2
    private String validStartTimeFormat;

    /** 卡的有效结束时间 */
    @c8("valid_end_time")
    @e2
    private String validEndTimeFormat;

    /** 卡的有效结束时间戳 */
    @c8("valid_end_time_ts")
    @e2
    private long validEndTimeTs;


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
     * Start and end times are kept as strings; only the end also has a numeric timestamp.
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

    /**
     * Takes an int and widens it into the long field, so only timestamps within int range can be
     * set through this method.
     */
    public void setValidEndTimeTs(int validEndTimeTs) {
        this.validEndTimeTs = validEndTimeTs;
    }

    public void setValidStartTimeFormat(String validStartTimeFormat) {
        this.validStartTimeFormat = validStartTimeFormat;
    }
}
