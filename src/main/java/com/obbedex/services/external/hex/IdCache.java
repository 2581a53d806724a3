/*
 * Keeps the device id as one encrypted row, key 1, in the id_cache table, using the base store's
 * encrypt, decrypt and database handles. save replaces that row, load reads and decrypts it, and
 * clear empties the table. Errors are logged, not thrown, so a caller sees only a save that did
 * nothing or a load that returns null. createTable must have run on the database before any of
 * these.
 */
package com.obbedex.services.external.hex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.nio.charset.StandardCharsets;

/**
 * The device id, one encrypted row.
 */
public class IdCache extends EncryptedStore<String> {
    private static final String TABLE = "id_cache";

    public IdCache(Context context) {
        super(context);
    }

    public static void createTable(SQLiteDatabase db) {
        // IF NOT EXISTS lets this run on every open without failing when the table is already
        // there.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY, device_id BLOB)");
    }

    public void save(String deviceId) {
        // A null id is ignored and leaves any stored id in place.
        if (deviceId == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            // The fixed key 1 together with CONFLICT_REPLACE makes a second save overwrite the row
            // instead of adding one.
            values.put("id", 1);
            values.put("device_id", encrypt(deviceId.getBytes(StandardCharsets.UTF_8)));
            getWritableDb().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            SdkLog.logException(e);
        }
    }

    /**
     * Null when nothing is stored or it can't be decrypted.
     */
    public String load() {
        Cursor cursor = null;
        try {
            cursor = getReadableDb().query(TABLE, new String[]{"device_id"}, "id = ?", new String[]{"1"}, null, null, null);
            // An empty table and a NULL blob both fall through to the final null.
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                byte[] plain = decrypt(cursor.getBlob(0));
                return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            SdkLog.logException(e);
        } finally {
            // The cursor is closed on every path, exceptions included.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public void clear() {
        try {
            // A null where clause deletes every row.
            getWritableDb().delete(TABLE, null, null);
        } catch (Exception e) {
            SdkLog.logException(e);
        }
    }
}
