/*
 * Opens the SDK's SQLite database through SQLiteOpenHelper and creates the config and event tables
 * when the file is first created. The single INSTANCE is built lazily from the application
 * context. The file name is computed once per process from the package name, the current process
 * name and FCountInsider.DB_ID, so DB_ID has to be set before first use to take effect. The schema
 * version is 1, and onUpgrade changes nothing.
 */
package com.netease.gpdd.fcount.db

import android.app.ActivityManager
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Process
import android.util.Log
import com.netease.gpdd.fcount.FCountInsider
import com.netease.gpdd.fcount.repo.FCountScope
import com.netease.gpdd.fcount.util.ContextUtil
import com.netease.gpdd.fcount.util.Logger
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DBHelper(context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        listOf(
            ConfigTable.CREATE_SQL_STATEMENTS,
            EventTable.CREATE_SQL_STATEMENTS,
        ).forEach {
            it.forEach { sql ->
                db.execSQL(sql)
            }
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // no-op
    }

    companion object {
        // Separate db files per process name and per DB_ID
        private val DB_NAME: String by lazy {
            val ctx = ContextUtil.app
            val processNameBase = ctx.packageName
            val am = ctx.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            val myPid = Process.myPid()
            // In the main process, whose name equals the package name, the remainder is empty and
            // no suffix is added. A process named "pkg:push" leaves ":push", which is hashed.
            val processNameVariant = am?.runningAppProcesses?.firstNotNullOfOrNull {
                if (it.pid == myPid) it else null
            }?.processName?.replaceFirst(processNameBase, "")?.takeIf { it.isNotBlank() }?.let {
                hashForFileName(it)
            }
            StringBuilder(DB_NAME_PREFIX).apply {
                if (processNameVariant != null) {
                    append("_$processNameVariant")
                }
                // A null or blank DB_ID adds nothing, giving names like prefix_<md5> or
                // prefix_<md5>_ID_<md5>.
                FCountInsider.DB_ID?.takeIf { it.isNotBlank() }?.let {
                    val idSuffix = hashForFileName(it)
                    append("_ID_$idSuffix")
                }
            }.toString().also { name ->
                if (Logger.logLevel <= Log.DEBUG) {
                    // The stack is captured here, on the thread that first needs the name, before
                    // the logging moves to an IO coroutine.
                    val stack = Thread.currentThread().stackTrace
                    FCountScope.launch(Dispatchers.IO) {
                        val (tag, prefix) = Logger.generateTagAndPrefix(stack)
                        Log.d(tag, "$prefix: Using db name of $name, version $DB_VERSION")
                    }
                }
            }
        }

        private fun hashForFileName(input: String): String {
            // Hex-encodes the MD5 digest. toUByte makes byte -1 print as "ff" rather than "-1",
            // and padStart turns 0x0a into "0a", giving 32 characters.
            return MessageDigest.getInstance("MD5").digest(input.toByteArray()).joinToString("") { byte ->
                byte.toUByte().toString(16).padStart(2, '0')
            }.lowercase()
        }

        val INSTANCE by lazy {
            DBHelper(ContextUtil.app)
        }

        private const val DB_VERSION = 1
        private const val DB_NAME_PREFIX = "com.netease.gpdd.fcount"
    }
}
