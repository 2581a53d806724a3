/*
 * Buffers named events in a bounded queue, then turns them one at a time into FCountEvent records
 * for EventRepo. Construction starts the sender coroutine. It waits until reporting is enabled,
 * either already on in EventRepo or switched on through started. It may then log a launch event
 * before draining the queue forever. Each event's params are written to JSON with uid, channel,
 * oaid, session and system-type fields, read from the providers when the event is sent, not when
 * it is enqueued.
 */
package com.netease.gpdd.fcount.repo

import android.os.SystemClock
import android.util.Log
import com.netease.gpdd.fcount.model.FCountEvent
import com.netease.gpdd.fcount.model.LogEventRecord
import com.netease.gpdd.fcount.util.InternalEvents
import com.netease.gpdd.fcount.util.Logger
import com.netease.gpdd.fcount.util.TimeUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import kotlin.math.min

class LogEventRepo(
    private val appKey: String,
    private val logLaunch: Boolean,
    private val uidProvider: () -> String?,
    private val channelProvider: () -> String?,
    private val oaidProvider: () -> String?,
    private val recordSessions: Boolean,
    private val sidProvider: () -> String,
    private val systemType: String,
) {
    private val logEventQueue: LinkedBlockingQueue<LogEventRecord> by lazy {
        LinkedBlockingQueue(EVENT_POOL_SIZE)
    }
    /**
     * Buffered, so trySend in the started setter never suspends; the sender receives from it at
     * most once.
     */
    private val startChannel = Channel<Unit>(10)
    /**
     * A single thread keeps events sent one by one in queue order; the endless take loop holds
     * that thread for good.
     */
    private val eventSyncDispatcher: ExecutorCoroutineDispatcher by lazy {
        Executors.newFixedThreadPool(1).asCoroutineDispatcher()
    }
    /**
     * Assigning false does nothing; only true enables reporting and wakes the sender.
     */
    var started: Boolean
        get() = EventRepo.reportToServerEnabled
        set(start) {
            if (start) {
                EventRepo.reportToServerEnabled = true
                startChannel.trySend(Unit)
            }
        }

    init {
        startSender()
    }

    fun enqueue(name: String, params: Map<String, Any?>?) {
        // Events are dropped silently once 992 (1024 - 32) are waiting.
        if (logEventQueue.size >= EVENT_POOL_SIZE - EVENT_POOL_SIZE_CHECK_ERROR) {
            return
        }
        logEventQueue.offer(LogEventRecord(name, params, System.currentTimeMillis()))
    }

    private fun startSender() {
        val startTime = System.currentTimeMillis()
        FCountScope.launch(eventSyncDispatcher) {
            // wait for a single start signal unless reporting is already enabled
            if (!EventRepo.reportToServerEnabled) {
                startChannel.receive()
            }
            delay(500)
            if (logLaunch) {
                // the launch event carries the earlier of the sender start time and now
                logEventImpl(InternalEvents.EVENT_NAME_LAUNCH, null, min(startTime, System.currentTimeMillis()))
            }
            while (true) {
                val event = logEventQueue.take()
                logEventImpl(event.name, event.params, event.tsMills)
            }
        }
    }

    private fun logEventImpl(name: String, params: Map<String, Any?>?, originatingTimeStamp: Long?) {
        if (Logger.logLevel <= Log.DEBUG) {
            // Taken here, before launching, so the trace is of this call path and not of an IO
            // worker.
            val trace = Thread.currentThread().stackTrace
            FCountScope.launch(Dispatchers.IO) {
                val (tag, prefix) = Logger.generateTagAndPrefix(trace)
                val msg = "logEvent(name = $name, params = $params)" +
                    " @${TimeUtil.formatTs(originatingTimeStamp ?: System.currentTimeMillis())}" +
                    "  NOW:${SystemClock.elapsedRealtimeNanos()} ns"
                Log.d(tag, "$prefix: $msg")
            }
        }
        val eventId = UUID.randomUUID().toString()
        // Reserved keys are put after the caller's params, so a caller param named "uid" or
        // "session_id" is overwritten. JSONObject.NULL keeps the key present when a provider
        // returns null.
        val json = JSONObject(params ?: emptyMap<String, Any>())
        json.put("uid", uidProvider() ?: JSONObject.NULL)
        json.put("__channel", channelProvider() ?: JSONObject.NULL)
        json.put("__oaid", oaidProvider() ?: JSONObject.NULL)
        // An empty string, not null, when sessions are not recorded.
        json.put("session_id", if (recordSessions) sidProvider() else "")
        json.put("__system_type", systemType)
        val paramsJson = json.toString()
        EventRepo.enqueue(FCountEvent(eventId, appKey, name, paramsJson, originatingTimeStamp))
    }

    companion object {
        private const val EVENT_POOL_SIZE = 1024
        private const val EVENT_POOL_SIZE_CHECK_ERROR = 32
    }
}
