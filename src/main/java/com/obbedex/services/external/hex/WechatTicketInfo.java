/*
 * Response type whose one field is filled from the "ticket" key.
 */
package com.obbedex.services.external.hex;

public class WechatTicketInfo extends BaseResponse {
    @FieldKey("ticket")
    @Expose2
    public String wechatTicket;
}
