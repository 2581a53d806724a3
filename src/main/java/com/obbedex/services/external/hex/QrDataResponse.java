package com.obbedex.services.external.hex;

/**
 * Response type whose data member holds a QrData with a single integer ttl.
 */
public class QrDataResponse extends BaseResponse {
    @Expose2
    @FieldKey("data")
    public QrData data;

    public static class QrData {
        @Expose2
        @FieldKey("ttl")
        public int ttl;
    }
}
