package com.obbedex.services.external.hex;

/**
 * One order record of a status query.
 */
public class BaseRecord extends MatrixOrderQuery {
}
