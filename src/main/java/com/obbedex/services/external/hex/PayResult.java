/*
 * Lists payment outcomes and maps each one to a numeric code.
 */
package com.obbedex.services.external.hex;

public enum PayResult {
    SUCCESS,
    FAILED,
    PAYING,
    CANCELED,
    CHARGE_SDK_COIN;
    
    /**
     * CANCELED and FAILED both give 1, so the code alone can't tell them apart, and PAYING falls
     * to the default 2.
     */
    public int getCode() {
        switch (this) {
            case SUCCESS:
                return 0;
            case CANCELED:
                return 1;
            case FAILED:
                return 1;
            case CHARGE_SDK_COIN:
                return 4;
            default:
                return 2;
        }
    }
}
