package com.obbedex.services.external.hex;

/**
 * What a pay page learned about the order; ActivityApi keeps it so that closing the page reports
 * the matching PayResult.
 */
public enum PayResultStatus {
    SUCCESS,
    FAILED,
    PAYING
}
