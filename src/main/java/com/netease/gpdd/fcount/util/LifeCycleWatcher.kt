/*
 * Listens to activity lifecycle callbacks to log page views on resume and to manage a session ID
 * through the getSid and updateSid callbacks. A session starts when an activity starts with no
 * current ID. It is cleared 30 seconds after an activity stops while none is resumed, unless
 * another start cancels that clearing first. Delayed work runs on the main looper.
 */
package com.netease.gpdd.fcount.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.netease.gpdd.fcount.FCountActivityName

class LifeCycleWatcher(
    private val autoLogPageView: Boolean,
    private val recordSessions: Boolean,
    private val getSid: () -> String,
    private val updateSid: (String?) -> Unit,
    private val logPageView: (String?, Map<String, Any?>?) -> Unit
) : Application.ActivityLifecycleCallbacks {
    /**
     * Pause comes before stop, so this flag is false at stop unless another activity resumed in
     * between. For example, A pauses, B resumes, then A stops, so no expiry is scheduled.
     */
    private var resumed = false

    private val uiThreadHandler by lazy { Handler(Looper.getMainLooper()) }

    override fun onActivityResumed(activity: Activity) {
        val name = activity as? FCountActivityName
        // Activities that do not implement FCountActivityName are always logged, and those that do
        // are logged only when fCountPVEnabled returns true.
        if (autoLogPageView && (name == null || name.fCountPVEnabled())) {
            logPageView(
                generatePageName(activity),
                name?.fCountPVExtras()
            )
        }
        if (recordSessions) {
            resumed = true
        }
    }

    override fun onActivityPaused(activity: Activity) {
        if (recordSessions) {
            resumed = false
        }
    }

    override fun onActivityStarted(activity: Activity) {
        if (recordSessions) {
            // Returning within the timeout cancels the pending expiry, so the same session
            // continues.
            uiThreadHandler.removeCallbacks(
                expireSessionRunnable
            )
            if (getSid().isEmpty()) {
                generateSessionRunnable.run()
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (recordSessions && !resumed) {
            uiThreadHandler.removeCallbacks(
                generateSessionRunnable
            )
            uiThreadHandler.postDelayed(
                expireSessionRunnable,
                SESSION_TIMEOUT_MILLIS
            )
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityDestroyed(activity: Activity) {}

    private fun generatePageName(activity: Activity): String? {
        val appLabel = activity.applicationInfo.loadLabel(
            activity.packageManager
        ).toString()
        // The page name comes from the interface name first, then a non-blank title that differs
        // from the app label, and finally the class name. For example, com.app.ui.MainActivity in
        // package com.app becomes "ui.Main".
        return (activity as? FCountActivityName)?.fCountActivityName
            ?: activity.title.takeIf { it != appLabel && it.isNotBlank() }?.toString() ?: let {
                var c = activity.javaClass.canonicalName!!
                val pkg = activity.packageName
                if (c.startsWith("$pkg.")) {
                    c = c.substring(pkg.length + 1)
                }
                return if (c.endsWith("Activity")) c.substring(0, c.length - "Activity".length) else c
            }
    }

    private val expireSessionRunnable = Runnable {
        // An empty ID marks no active session, which makes the next onActivityStarted generate a
        // new one.
        updateSid("")
    }
    private val generateSessionRunnable = Runnable {
        if (getSid().isEmpty()) {
            updateSid(Session.generateSessionId())
        }
    }

    companion object {
        private const val SESSION_TIMEOUT_MILLIS = 30 * 1000L
    }
}
