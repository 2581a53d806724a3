package com.netease.gpdd.fcount.util

import android.content.Context

/**
 * Holds the application Context, and reading app before it is set throws.
 */
object ContextUtil {
    lateinit var app: Context
}
