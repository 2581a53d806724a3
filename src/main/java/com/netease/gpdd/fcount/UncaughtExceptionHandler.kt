/*
 * Callback interface that receives a Throwable through its single handle method.
 */
package com.netease.gpdd.fcount

interface UncaughtExceptionHandler {

    fun handle(e: Throwable)

}
