/*
 * Three sensor schemes: sensor only, FCOUNT only, or both.
 */
package com.obbedex.services.external.hex;

/**
 * 传感器方案
 */
public enum SensorMode {
    V1_SENSOR_ONLY,
    V2_FCOUNT_ONLY,
    V3_BOTH,
}
