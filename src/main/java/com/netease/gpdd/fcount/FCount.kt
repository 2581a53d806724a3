package com.netease.gpdd.fcount

import android.app.Application
import android.content.Context
import android.util.Log
import com.netease.gpdd.fcount.repo.LogEventRepo
import com.netease.gpdd.fcount.util.Checker
import com.netease.gpdd.fcount.util.ContextUtil
import com.netease.gpdd.fcount.util.InternalEvents
import com.netease.gpdd.fcount.util.LifeCycleWatcher
import org.json.JSONObject

/**
 * Events logged before started is set wait in LogEventRepo's queue; autoTrack turns on the launch
 * event, sessions and page views together.
 */
class FCount private constructor(
    context: Context,
    appKey: String,
    systemType: String,
    strictModeFlags: Long,
    autoTrack: Boolean,
) {
    private val checker = Checker(strictModeFlags)

    @Volatile
    private var sid = ""

    @Volatile
    var uid: String? = null

    @Volatile
    var channel: String? = null

    @Volatile
    var oaid: String? = null

    private val repo: LogEventRepo

    /**
     * UserProfile checks the properties itself, so its events go to the queue unchecked.
     */
    val userProfile: UserProfile

    var started: Boolean
        get() = repo.started
        set(value) {
            repo.started = value
        }

    init {
        // Set before anything opens the database, which reads it for the file name.
        ContextUtil.app = context.applicationContext ?: context
        repo = LogEventRepo(appKey, autoTrack, { uid }, { channel }, { oaid }, autoTrack, { sid }, systemType)
        userProfile = UserProfile({ name, params -> repo.enqueue(name, params) }, checker)
        (ContextUtil.app as? Application)?.registerActivityLifecycleCallbacks(
            LifeCycleWatcher(autoTrack, autoTrack, { sid }, { sid = it ?: "" }) { pageName, extras ->
                repo.enqueue(InternalEvents.EVENT_NAME_PV, (extras ?: emptyMap()) + ("__page_name" to pageName))
            }
        )
    }

    /**
     * A name or params refused by the checker throw IllegalArgumentException and the event is
     * dropped.
     */
    fun logEvent(name: String, params: JSONObject?) {
        val map = params?.keys()?.asSequence()?.associateWith { params.opt(it) } ?: emptyMap()
        checker.checkEventName(name)
        checker.checkEventParams(map)
        repo.enqueue(name, map)
    }

    companion object {
        var uncaughtExceptionHandler: UncaughtExceptionHandler = object : UncaughtExceptionHandler {
            override fun handle(e: Throwable) {
                Log.e("FCount", "uncaught exception", e)
            }
        }

        /**
         * The version is accepted from the caller; no event carries it.
         */
        fun newInstance(
            context: Context,
            appKey: String,
            @Suppress("UNUSED_PARAMETER") version: String,
            systemType: String,
            strictModeFlags: Long,
            autoTrack: Boolean,
        ): FCount = FCount(context, appKey, systemType, strictModeFlags, autoTrack)
    }
}
