/*
 * Response model for a pay-password check, mapping the JSON fields named in FieldKey to a ticket,
 * the remaining attempts and an error count.
 */
package com.obbedex.services.external.hex;

public class PayPswResult extends BaseResponse {

    @FieldKey(value = "ticket")
    @Expose2
    public String ticket;

    @FieldKey(value = "remain_chance")
    @Expose2
    public int remainChance;

    @FieldKey(value = "error_count")
    @Expose2
    public int errorCount;
}
