package com.obbedex.services.external.hex;

public class TicketResult extends BaseResponse {
    @Expose2
    @SerializedKey("ticket")
    public String ticket;
}
