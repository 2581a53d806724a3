/*
 * Stores saved logins in one SQLite table keyed by uid, so saving the same uid again replaces its
 * row. Each LoginInfo is Java-serialized, encrypted through the EncryptedStore base, and kept in a
 * blob next to the plain uid and prior_login columns used for lookups. Reads come back in
 * descending id order and skip any row that does not decrypt.
 */
package com.obbedex.services.external.hex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbedex.services.data.bean.LoginInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Saved logins, one row per uid, the LoginInfo kept encrypted. Newest saved first.
 */
public class GameUserTable extends EncryptedStore<LoginInfo> {
    private static final String TABLE = "game_user";

    public GameUserTable(Context context) {
        super(context);
    }

    public static void createTable(SQLiteDatabase db) {
        // uid is UNIQUE, so the CONFLICT_REPLACE insert in save deletes the old row and adds a new
        // one with a higher id, which moves a re-saved login to the front.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER UNIQUE, prior_login INTEGER NOT NULL DEFAULT 0, data BLOB)");
    }

    public void save(LoginInfo info) {
        if (info == null) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(info);
            out.close();
            ContentValues values = new ContentValues();
            values.put("uid", info.getUid());
            // Kept in plain form so that findCurrent can select on it without decrypting each row.
            values.put("prior_login", info.isPriorLogin() ? 1 : 0);
            values.put("data", encrypt(bytes.toByteArray()));
            // Failures are only logged; the caller gets no sign that the save failed.
            getWritableDb().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            SdkLog.logException(e);
        }
    }

    public void remove(LoginInfo info) {
        if (info == null) {
            return;
        }
        try {
            // Only the uid is used, so any LoginInfo with the same uid removes the row.
            getWritableDb().delete(TABLE, "uid = ?", new String[]{String.valueOf(info.getUid())});
        } catch (Exception e) {
            SdkLog.logException(e);
        }
    }

    public ArrayList<LoginInfo> getAll() {
        return query(null, null);
    }

    /**
     * The prior (last chosen) login, or null.
     */
    public LoginInfo findCurrent() {
        // When several rows are flagged, the most recently saved one is returned, because query
        // orders by id descending.
        ArrayList<LoginInfo> list = query("prior_login = ?", new String[]{"1"});
        return list.isEmpty() ? null : list.get(0);
    }

    private ArrayList<LoginInfo> query(String selection, String[] args) {
        ArrayList<LoginInfo> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getReadableDb().query(TABLE, new String[]{"data"}, selection, args, null, null, "id DESC");
            while (cursor.moveToNext()) {
                byte[] plain = decrypt(cursor.getBlob(0));
                // A blob that does not decrypt is skipped instead of ending the read.
                if (plain == null) {
                    continue;
                }
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(plain));
                list.add((LoginInfo) in.readObject());
                in.close();
            }
        } catch (Exception e) {
            SdkLog.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
