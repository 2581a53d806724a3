package com.obbedex.services.external.hex;

/**
 * A created order as the pay server answered it.
 */
public class ResponseEntity extends MatrixOrderQuery {
}
