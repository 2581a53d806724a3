/*
 * Checks event names and parameter keys against rules chosen by bits in strictModeFlags, throwing
 * IllegalArgumentException on the first bad value. Each check runs only when its bit is set, so a
 * flags value of 0 disables all of them. The regexes are built lazily, on first use.
 */
package com.netease.gpdd.fcount.util

class Checker(private val strictModeFlags: Long) {
    private val eventNameRule by lazy {
        // [a-z][a-z0-9_]{0,99} (忽略大小写, 长度 1-100) ，避免和预定义名称冲突
        Regex("^(?!flerken_)[a-z][a-z0-9_]{0,99}$", RegexOption.IGNORE_CASE)
    }

    private val eventParamNameRule by lazy {
        // [a-z][a-z0-9_]{0,127} (忽略大小写, 长度 1-128)
        Regex("^[a-z][a-z0-9_]{0,127}$", RegexOption.IGNORE_CASE)
    }

    fun checkEventName(name: String) {
        // Bit 1 turns on event name checking.
        if (strictModeEnabled(1L)) {
            // internal event names are always accepted
            when (name) {
                InternalEvents.EVENT_NAME_USER_PROFILE_SET_ONCE,
                InternalEvents.EVENT_NAME_PV,
                InternalEvents.EVENT_NAME_CHANGE_USER,
                InternalEvents.EVENT_NAME_USER_PROFILE_APPEND,
                InternalEvents.EVENT_NAME_USER_PROFILE_SET,
                InternalEvents.EVENT_NAME_USER_PROFILE_INCREASE,
                InternalEvents.EVENT_NAME_LAUNCH -> return
            }
            if (eventNameRule.matchEntire(name) == null) throw IllegalArgumentException(
                "event name illegal: $name, the correct name pattern is ${eventNameRule.pattern}",
            )
        }
    }

    /**
     * Any overlap between the given mask and the configured flags counts as enabled.
     */
    private fun strictModeEnabled(strictModeFlag: Long) =
        (strictModeFlag and strictModeFlags) != 0L

    fun checkEventParams(params: Map<String, Any?>) {
        // With flags=2, both checks run because 6 and 2 share bit 2. With flags=4, only V2 runs.
        if (strictModeEnabled(2L)) checkEventParamsV1(params)
        if (strictModeEnabled(6L)) checkEventParamsV2(params)
    }

    private fun checkEventParamsV1(params: Map<String, Any?>) {
        for (k in params.keys) {
            if (eventParamNameRule.matchEntire(k) == null) throw IllegalArgumentException(
                "event param name illegal: $k, the correct name pattern is ${eventParamNameRule.pattern}",
            )
        }
    }

    private fun checkEventParamsV2(params: Map<String, Any?>) {
        for (k in params.keys) {
            // A key of 101 characters fails here, while 100 passes.
            if (k.length > EVENT_PARAM_KEY_LENGTH_MAX) {
                throw IllegalArgumentException("Key $k too long (exceeding the $EVENT_PARAM_KEY_LENGTH_MAX limit)")
            }
            // Keys are compared without case, so "UID" also collides with "uid".
            for (p in reservedEventParams) {
                if (p.equals(k, true)) throw IllegalArgumentException(
                    "Conflicting reserved param name with key $k. Reserved keys include ${
                        reservedEventParams.joinToString(
                            ",",
                        )
                    }",
                )
            }
        }
    }

    companion object {
        private const val EVENT_PARAM_KEY_LENGTH_MAX = 100

        private val reservedEventParams = arrayOf(
            "uid",
            "source",
            "project",
            "unique_id",
            "session_id",
            "event",
            "timestamp",
            "secret",
            "dt",
        )
    }
}
