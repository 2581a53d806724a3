/*
 * Role events from the game; unmapped names are lowercased, e.g. ROLE_REPORT becomes role_report.
 */
package com.obbedex.services.external;

public enum MuMuGameEventType {
    LOGIN_SUCCESS,
    ROLE_CREATE_SUCCESS,
    ROLE_UPGRADE,
    ROLE_REPORT
}
