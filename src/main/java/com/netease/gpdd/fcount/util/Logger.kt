package com.netease.gpdd.fcount.util

import android.util.Log

object Logger {
    /**
     * Messages below this level are not logged; the default leaves debug output off.
     */
    @Volatile
    var logLevel: Int = Log.INFO

    /**
     * Tag and prefix name the first frame of the captured stack that is not the stack capture
     * itself: tag is the simple class name, prefix the method with file and line.
     */
    fun generateTagAndPrefix(trace: Array<StackTraceElement>): Pair<String, String> {
        val frame = trace.firstOrNull {
            it.className != Thread::class.java.name && it.className != "dalvik.system.VMStack"
        } ?: return "FCount" to ""
        val tag = frame.className.substringAfterLast('.').substringBefore('$')
        return tag to "${frame.methodName}(${frame.fileName}:${frame.lineNumber})"
    }
}
