/*
 * Declares one read-only androidId string property for implementers to supply.
 */
package com.netease.gpdd.fcount

interface AndroidIdOverrider {
    val androidId: String
}
