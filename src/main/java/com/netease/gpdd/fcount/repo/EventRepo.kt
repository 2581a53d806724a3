package com.netease.gpdd.fcount.repo

import com.netease.gpdd.fcount.db.EventTable
import com.netease.gpdd.fcount.model.FCountEvent

/**
 * Keeps the recorded events in the event table. No upload address is known, so nothing is sent.
 */
object EventRepo {
    /**
     * Set once reporting starts; LogEventRepo reads it as its started state.
     */
    @Volatile
    var reportToServerEnabled: Boolean = false

    fun enqueue(event: FCountEvent) {
        EventTable.insert(event)
    }
}
