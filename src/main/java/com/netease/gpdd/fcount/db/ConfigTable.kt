/*
 * Stores string key-value settings in the config table and exposes installId and initTime as
 * delegated properties backed by it. There is no in-memory cache, so each property read runs a
 * query and each write runs a replace or a delete. DBHelper.onCreate executes
 * CREATE_SQL_STATEMENTS to build the table. Every database error is printed and swallowed, so
 * reads fall back to null and failed writes are lost.
 */
package com.netease.gpdd.fcount.db

import android.database.sqlite.SQLiteException
import com.netease.gpdd.fcount.util.contentValuesOf
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

object ConfigTable {
    private const val TABLE_NAME = "config"

    private const val COL_ID = "id"
    private const val COL_KEY = "key"
    private const val COL_VALUE = "value"

    /**
     * The unique index on key is what makes replace() in set overwrite the existing row for a key
     * instead of adding a second one.
     */
    val CREATE_SQL_STATEMENTS = listOf(
        """
        CREATE TABLE IF NOT EXISTS $TABLE_NAME (
            `$COL_ID` INTEGER PRIMARY KEY AUTOINCREMENT,
            `$COL_KEY` TEXT NOT NULL,
            `$COL_VALUE` TEXT NOT NULL
        );
        """,
        """
        CREATE UNIQUE INDEX IF NOT EXISTS key ON $TABLE_NAME ($COL_KEY);
        """
    )

    /**
     * lazy caches a null result too, so if opening fails once, it is not retried for the life of
     * the process.
     */
    private val db by lazy {
        try {
            DBHelper.INSTANCE.writableDatabase
        } catch (e: SQLiteException) {
            e.printStackTrace()
            null
        }
    }

    var installId: String? by StringField(Key.INSTALL_ID)
    var initTime: Long? by LongField(Key.INIT_TIME)

    private fun set(key: String, value: String?) {
        if (value == null) {
            // Assigning null deletes the row, so a later read returns null, the same as a key that
            // was never set.
            return remove(key)
        }
        try {
            val cv = contentValuesOf(COL_KEY to key, COL_VALUE to value)
            db?.replace(TABLE_NAME, null, cv)
        } catch (e: SQLiteException) {
            e.printStackTrace()
        }
    }

    private val VALUE_COLUMNS = arrayOf(COL_VALUE)

    private fun get(key: String): String? {
        try {
            db?.query(TABLE_NAME, VALUE_COLUMNS, "$COL_KEY = ?", arrayOf(key), null, null, null)
                ?.use { cursor ->
                    val valueIndex = cursor.getColumnIndex(COL_VALUE)
                    // The unique key allows at most one row, so this returns the first match, and
                    // an empty cursor falls through to null.
                    while (cursor.moveToNext()) {
                        return cursor.getString(valueIndex)
                    }
                }
        } catch (e: SQLiteException) {
            e.printStackTrace()
        }
        return null
    }

    private fun remove(key: String) {
        try {
            db?.delete(TABLE_NAME, "$COL_KEY = ?", arrayOf(key))
        } catch (e: SQLiteException) {
            e.printStackTrace()
        }
    }

    private class StringField(private val key: String) : ReadWriteProperty<ConfigTable, String?> {
        override fun getValue(thisRef: ConfigTable, property: KProperty<*>): String? {
            return thisRef.get(key)
        }

        override fun setValue(thisRef: ConfigTable, property: KProperty<*>, value: String?) {
            thisRef.set(key, value)
        }
    }

    private class LongField(private val key: String) : ReadWriteProperty<ConfigTable, Long?> {
        override fun getValue(thisRef: ConfigTable, property: KProperty<*>): Long? {
            // A stored value that doesn't parse reads as null instead of throwing, e.g. "12a"
            // gives null.
            return thisRef.get(key)?.toLongOrNull()
        }

        override fun setValue(thisRef: ConfigTable, property: KProperty<*>, value: Long?) {
            thisRef.set(key, value?.toString())
        }
    }

    private object Key {
        const val INSTALL_ID = "install_id"
        const val INIT_TIME = "init_time"
        const val APP_KEY_CONFIG_PREFIX = "appKey_"
    }
}
