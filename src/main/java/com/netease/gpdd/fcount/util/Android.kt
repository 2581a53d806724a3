/*
 * Reports whether this is the main process, meaning its name equals the package name, or when the
 * running process cannot be found.
 */
package com.netease.gpdd.fcount.util

import android.app.ActivityManager
import android.content.Context

fun isMainProcess(context: Context): Boolean {
    val suffix = context.packageName
    val currentProcName = (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)
        ?.runningAppProcesses?.firstOrNull { it.pid == android.os.Process.myPid() }
        ?.processName?.replaceFirst(suffix, "")?.takeIf { it.isNotBlank() }
    return currentProcName == null
}
