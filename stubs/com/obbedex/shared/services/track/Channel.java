/*
 * Stand-in for the separate shared-SDK app (package com.obbedex.shared.sdk), which is not installed here.
 * Only the members the bridge (com.obbedex.services.bridge) calls.
 */
package com.obbedex.shared.services.track;

/** Declared in the same order as the main SDK's SensorMode: TrackApiProxy maps them by ordinal. */
public enum Channel {
    V1_SENSOR_ONLY,
    V2_FCOUNT_ONLY,
    V3_BOTH
}
