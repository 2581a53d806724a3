/*
 * Reads the stored init time, or saves and returns the current time.
 */
package com.netease.gpdd.fcount.util

import com.netease.gpdd.fcount.db.ConfigTable

object AnalyticsUtil {
    val sdkInitTime by lazy {
        ConfigTable.initTime ?: System.currentTimeMillis().also {
            ConfigTable.initTime = it
        }
    }
}
