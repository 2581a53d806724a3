package com.netease.gpdd.fcount

import com.netease.gpdd.fcount.util.Checker

class UserProfile internal constructor(
    private val logEvent: (String, Map<String, Any>) -> Unit,
    private val checker: Checker,
) {
    /**
     * Validation runs before logging, and properties are nested under one __properties key rather
     * than sent as top-level params.
     */
    fun set(properties: Map<String, Any>) {
        checkProps(properties)
        logEvent("FLERKEN_set_user_profile", mapOf("__properties" to properties))
    }

    fun setOnce(properties: Map<String, Any>) {
        checkProps(properties)
        logEvent("FLERKEN_set_once_user_profile", mapOf("__properties" to properties))
    }

    fun append(properties: Map<String, List<Any>>) {
        checkProps(properties)
        logEvent("FLERKEN_append_user_profile", mapOf("__properties" to properties))
    }

    fun increase(properties: Map<String, Number>) {
        checkProps(properties)
        logEvent("FLERKEN_increase_user_profile", mapOf("__properties" to properties))
    }

    /**
     * The narrower maps from append and increase fit here because Map is covariant in its value
     * type.
     */
    private fun checkProps(properties: Map<String, Any>) {
        checker.checkEventParams(properties)
    }
}
