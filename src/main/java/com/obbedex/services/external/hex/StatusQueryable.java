/*
 * Gate checked before each status-check round; returning false stops further rounds.
 */
package com.obbedex.services.external.hex;

public interface StatusQueryable {
    boolean canQueryStatus();
}
