/*
 * Each call returns a new random UUID string, and nothing is kept between calls.
 */
package com.netease.gpdd.fcount.util

import java.util.UUID

object Session {
    fun generateSessionId(): String = UUID.randomUUID().toString()
}
