package com.netease.gpdd.fcount.repo

import com.netease.gpdd.fcount.db.EventTable
import com.netease.gpdd.fcount.model.FCountEvent
import com.netease.gpdd.fcount.util.AnalyticsUtil
import com.netease.gpdd.fcount.util.DeviceId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Keeps the recorded events in the event table and, once reporting is on, sends them oldest first
 * to the analytics server in batches, with the install id and the first init time. Rows the server
 * accepted are deleted; after a refused or failed send they stay, and the next recorded event
 * starts the next try.
 */
object EventRepo {
    /**
     * The analytics server's address; batches are posted as JSON to {baseUrl}/events.
     */
    @JvmField
    @Volatile
    var baseUrl: String = "https://fcount.example"

    /**
     * Set once reporting starts; LogEventRepo reads it as its started state.
     */
    @Volatile
    var reportToServerEnabled: Boolean = false

    private const val BATCH_SIZE = 50
    private const val TIMEOUT_MS = 10_000

    // Conflated: signals that come while a send runs make one more round, which sends them all.
    private val sendSignal = Channel<Unit>(Channel.CONFLATED)

    init {
        FCountScope.launch(Dispatchers.IO) {
            for (signal in sendSignal) {
                sendStored()
            }
        }
    }

    fun enqueue(event: FCountEvent) {
        EventTable.insert(event)
        if (reportToServerEnabled) {
            sendSignal.trySend(Unit)
        }
    }

    private fun sendStored() {
        while (true) {
            val batch = EventTable.oldest(BATCH_SIZE)
            if (batch.isEmpty() || !post(batch)) {
                return
            }
            EventTable.delete(batch)
            if (batch.size < BATCH_SIZE) {
                return
            }
        }
    }

    /**
     * True when the server accepted the batch (a 2xx answer).
     */
    private fun post(batch: List<FCountEvent>): Boolean {
        val events = JSONArray()
        for (event in batch) {
            events.put(
                JSONObject()
                    .put("event_id", event.eventId)
                    .put("app_key", event.appKey)
                    .put("name", event.name)
                    .put("params", JSONObject(event.paramsJson))
                    .put("ts", event.originatingTimeStamp ?: JSONObject.NULL)
            )
        }
        val body = JSONObject()
            .put("install_id", DeviceId.installId)
            .put("init_time", AnalyticsUtil.sdkInitTime)
            .put("events", events)
            .toString().toByteArray()
        return try {
            val conn = URL("$baseUrl/events").openConnection() as HttpURLConnection
            try {
                conn.requestMethod = "POST"
                conn.doOutput = true
                conn.connectTimeout = TIMEOUT_MS
                conn.readTimeout = TIMEOUT_MS
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                conn.outputStream.use { it.write(body) }
                conn.responseCode in 200..299
            } finally {
                conn.disconnect()
            }
        } catch (e: IOException) {
            false
        }
    }
}
