package com.obbedex.services.external.hex;

/**
 * Response whose "ticket" field maps to wechatTicket.
 */
public class WechatTicketInfo extends BaseResponse {
    @FieldName("ticket")
    @Expose
    public String wechatTicket;
}
