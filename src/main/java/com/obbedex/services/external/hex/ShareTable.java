/*
 * Keeps the session key and token as one encrypted row with the fixed id 1. save encrypts each
 * half and replaces the row, load decrypts it, and clear deletes it. Errors are logged and never
 * thrown, so a caller sees a missing save or a null load instead.
 */
package com.obbedex.services.external.hex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.nio.charset.StandardCharsets;

/**
 * The session key and token pair, one encrypted row.
 */
public class ShareTable extends EncryptedStore<StringPair> {
    private static final String TABLE = "share_token";

    public ShareTable(Context context) {
        super(context);
    }

    /**
     * Must have run on the database before save or load; IF NOT EXISTS makes a repeated call
     * harmless.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY, session_key BLOB, token BLOB)");
    }

    public void save(StringPair pair) {
        if (pair == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            // The fixed id with CONFLICT_REPLACE keeps a single row: a second save overwrites the
            // first.
            values.put("id", 1);
            // A null half is stored as SQL NULL and comes back as null from load.
            values.put("session_key", encryptText(pair.first));
            values.put("token", encryptText(pair.second));
            getWritableDb().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            SdkLog.logException(e);
        }
    }

    /**
     * Null when nothing is stored or it can't be decrypted.
     */
    public StringPair load() {
        Cursor cursor = null;
        try {
            cursor = getReadableDb().query(TABLE, new String[]{"session_key", "token"}, "id = ?", new String[]{"1"}, null, null, null);
            if (cursor.moveToFirst()) {
                // A NULL column is not decrypted and stays null.
                byte[] first = cursor.isNull(0) ? null : decrypt(cursor.getBlob(0));
                byte[] second = cursor.isNull(1) ? null : decrypt(cursor.getBlob(1));
                // If a stored value decrypts to null, the whole pair is dropped, so load never
                // returns one half without the other.
                if ((first == null && !cursor.isNull(0)) || (second == null && !cursor.isNull(1))) {
                    return null;
                }
                return new StringPair(first == null ? null : new String(first, StandardCharsets.UTF_8),
                        second == null ? null : new String(second, StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            SdkLog.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached when there is no row or when the query or decryption threw.
        return null;
    }

    public void clear() {
        try {
            // Removes every row in the table, not only id 1.
            getWritableDb().delete(TABLE, null, null);
        } catch (Exception e) {
            SdkLog.logException(e);
        }
    }

    private byte[] encryptText(String text) {
        return text == null ? null : encrypt(text.getBytes(StandardCharsets.UTF_8));
    }
}
