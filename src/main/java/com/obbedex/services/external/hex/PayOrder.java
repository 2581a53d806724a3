package com.obbedex.services.external.hex;

/**
 * A pay order: the order info string and its QR-code parameters.
 */
public class PayOrder extends ResponseEntity {
    public String orderInfo;
    /**
     * May be null. startQrPay then falls back to a 200 x 200 image.
     */
    public PayParams qrConfig;

    public PayOrder() {
    }
}
