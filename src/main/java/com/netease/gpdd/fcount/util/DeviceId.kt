/*
 * Provides a persistent random install ID, created once and then read from ConfigTable.
 */
package com.netease.gpdd.fcount.util

import com.netease.gpdd.fcount.db.ConfigTable
import java.util.UUID

object DeviceId {
    val installId by lazy {
        // The value is checked again inside the lock so that concurrent first callers store one
        // UUID.
        ConfigTable.installId ?: synchronized(this) {
            ConfigTable.installId ?: UUID.randomUUID().toString().also { ConfigTable.installId = it }
        }
    }
}
