package com.obbedex.services.external.hex;

/**
 * Adds a public status field to BaseRecord and carries no logic.
 */
public class SimpleRecord extends BaseRecord {
    public int status;

}
