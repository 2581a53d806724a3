/*
 * Parsed response holding the "ticket" field as a public string.
 */
package com.obbedex.services.external.hex;

public class TicketResult extends BaseResponse {
    @Expose2
    @FieldKey("ticket")
    public String ticket;
}
