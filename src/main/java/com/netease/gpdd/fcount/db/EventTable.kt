package com.netease.gpdd.fcount.db

import android.database.sqlite.SQLiteException
import com.netease.gpdd.fcount.model.FCountEvent
import com.netease.gpdd.fcount.util.contentValuesOf
import com.netease.gpdd.fcount.util.transaction

object EventTable {
    private const val TABLE_NAME = "event"

    private const val COL_ID = "id"
    private const val COL_EVENT_ID = "event_id"
    private const val COL_APP_KEY = "app_key"
    private const val COL_NAME = "name"
    private const val COL_PARAMS = "params"
    private const val COL_TS = "ts"

    val CREATE_SQL_STATEMENTS = listOf(
        """
        CREATE TABLE IF NOT EXISTS $TABLE_NAME (
            `$COL_ID` INTEGER PRIMARY KEY AUTOINCREMENT,
            `$COL_EVENT_ID` TEXT NOT NULL UNIQUE,
            `$COL_APP_KEY` TEXT NOT NULL,
            `$COL_NAME` TEXT NOT NULL,
            `$COL_PARAMS` TEXT NOT NULL,
            `$COL_TS` INTEGER
        );
        """
    )

    /**
     * The id column keeps the order events were recorded in. A failed write is printed and the
     * event dropped, as ConfigTable does.
     */
    fun insert(event: FCountEvent) {
        try {
            val cv = contentValuesOf(
                COL_EVENT_ID to event.eventId,
                COL_APP_KEY to event.appKey,
                COL_NAME to event.name,
                COL_PARAMS to event.paramsJson,
                COL_TS to event.originatingTimeStamp,
            )
            DBHelper.INSTANCE.writableDatabase.insertOrThrow(TABLE_NAME, null, cv)
        } catch (e: SQLiteException) {
            e.printStackTrace()
        }
    }

    private val EVENT_COLUMNS = arrayOf(COL_EVENT_ID, COL_APP_KEY, COL_NAME, COL_PARAMS, COL_TS)

    /**
     * The oldest stored events, at most limit of them, in the order they were recorded; a failed
     * read is printed and gives none.
     */
    fun oldest(limit: Int): List<FCountEvent> {
        val events = ArrayList<FCountEvent>()
        try {
            DBHelper.INSTANCE.readableDatabase
                .query(TABLE_NAME, EVENT_COLUMNS, null, null, null, null, COL_ID, limit.toString())
                .use { cursor ->
                    while (cursor.moveToNext()) {
                        val ts = if (cursor.isNull(4)) null else cursor.getLong(4)
                        events.add(
                            FCountEvent(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), ts)
                        )
                    }
                }
        } catch (e: SQLiteException) {
            e.printStackTrace()
        }
        return events
    }

    /**
     * Deletes the given events by event id, all or none.
     */
    fun delete(events: List<FCountEvent>) {
        try {
            DBHelper.INSTANCE.writableDatabase.transaction {
                for (event in events) {
                    delete(TABLE_NAME, "$COL_EVENT_ID = ?", arrayOf(event.eventId))
                }
            }
        } catch (e: SQLiteException) {
            e.printStackTrace()
        }
    }
}
