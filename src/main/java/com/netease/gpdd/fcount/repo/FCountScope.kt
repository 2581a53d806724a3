/*
 * Shared coroutine scope with no job or dispatcher of its own, which forwards uncaught coroutine
 * exceptions to FCount.uncaughtExceptionHandler.
 */
package com.netease.gpdd.fcount.repo

import com.netease.gpdd.fcount.FCount
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

object FCountScope : CoroutineScope {
    private val uncaughtExceptionHandler = CoroutineExceptionHandler { _, exception ->
        FCount.uncaughtExceptionHandler.handle(exception)
    }

    /**
     * Launches that name no dispatcher run on Dispatchers.Default.
     */
    override val coroutineContext: CoroutineContext =
        EmptyCoroutineContext + uncaughtExceptionHandler
}
