package com.netease.gpdd.fcount.model

/**
 * One recorded event as handed to EventRepo; paramsJson already holds uid, channel, oaid,
 * session id and system type.
 */
data class FCountEvent(
    val eventId: String,
    val appKey: String,
    val name: String,
    val paramsJson: String,
    val originatingTimeStamp: Long?,
)
