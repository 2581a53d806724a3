package com.netease.gpdd.fcount.model

/**
 * An event waiting in LogEventRepo's queue until reporting starts.
 */
data class LogEventRecord(
    val name: String,
    val params: Map<String, Any?>?,
    val tsMills: Long,
)
