package com.obbedex.services.external.hex;

/**
 * remainChance drives the attempts warning shown after a failed pay password check.
 */
public class PayPswResult extends BaseResponse {

    @JsonKey(value = "ticket")
    @JsonExpose
    public String ticket;

    @JsonKey(value = "remain_chance")
    @JsonExpose
    public int remainChance;

    @JsonKey(value = "error_count")
    @JsonExpose
    public int errorCount;
}
