/*
 * Provides SQLite helpers: a transaction wrapper and a builder that turns typed pairs into
 * ContentValues.
 */
package com.netease.gpdd.fcount.util

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

/**
 * The transaction is marked successful only if body returns normally. If body throws,
 * endTransaction in the finally block rolls it back and the exception propagates.
 */
internal inline fun <T> SQLiteDatabase.transaction(exclusive: Boolean = true, body: SQLiteDatabase.() -> T): T {
    if (exclusive) beginTransaction() else beginTransactionNonExclusive()
    try {
        val result = body()
        setTransactionSuccessful()
        return result
    } finally {
        endTransaction()
    }
}

fun contentValuesOf(vararg pairs: Pair<String, Any?>): ContentValues {
    val cv = ContentValues(pairs.size)
    for ((k, v) in pairs) {
        when (v) {
            null -> cv.putNull(k)
            is String -> cv.put(k, v)
            is Int -> cv.put(k, v)
            is Long -> cv.put(k, v)
            is Boolean -> cv.put(k, v)
            is Float -> cv.put(k, v)
            is Double -> cv.put(k, v)
            is ByteArray -> cv.put(k, v)
            is Byte -> cv.put(k, v)
            is Short -> cv.put(k, v)
            else -> throw IllegalArgumentException("Illegal value type ${v::class.java.canonicalName} for key \"$k\"")
        }
    }
    return cv
}
