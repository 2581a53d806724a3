/*
 * Turns user-profile operations into internal events. Each method first validates the property map
 * with the checker, then passes it to the injected logEvent function under a reserved event name.
 * Instances are built only inside the module through the internal constructor.
 */
package com.netease.gpdd.fcount

import com.netease.gpdd.fcount.util.Checker
import com.netease.gpdd.fcount.util.InternalEvents

class UserProfile internal constructor(
    private val logEvent: (String, Map<String, Any>) -> Unit,
    private val checker: Checker,
) {
    fun set(properties: Map<String, Any>) {
        checkProps(properties)
        // The checker sees the caller's own keys, but the logged event carries a single
        // "__properties" entry that wraps the whole map.
        logEvent(InternalEvents.EVENT_NAME_USER_PROFILE_SET, mapOf("__properties" to properties))
    }

    fun setOnce(properties: Map<String, Any>) {
        checkProps(properties)
        logEvent(InternalEvents.EVENT_NAME_USER_PROFILE_SET_ONCE, mapOf("__properties" to properties))
    }

    fun append(properties: Map<String, List<Any>>) {
        checkProps(properties)
        logEvent(InternalEvents.EVENT_NAME_USER_PROFILE_APPEND, mapOf("__properties" to properties))
    }

    fun increase(properties: Map<String, Number>) {
        checkProps(properties)
        logEvent(InternalEvents.EVENT_NAME_USER_PROFILE_INCREASE, mapOf("__properties" to properties))
    }

    private fun checkProps(properties: Map<String, Any>) {
        checker.checkEventParams(properties)
    }
}
