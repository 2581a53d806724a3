/*
 * Base for stores that keep encrypted data in the SDK's SQLite database. Subclasses get readable
 * or writable handles from one SdkDatabaseHelper and pass bytes through encrypt and decrypt, which
 * fetch the context-based key from CryptoUtil on each call.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public abstract class EncryptedStore<T> {

    private SdkDatabaseHelper dbHelper;
    private Context context;

    public EncryptedStore(Context context) {
        dbHelper = new SdkDatabaseHelper(context);
        this.context = context;
    }

    protected SQLiteDatabase getReadableDb() {
        return dbHelper.getReadableDatabase();
    }

    public byte[] encrypt(byte[] data) {
        return CryptoUtil.encrypt(data, CryptoUtil.getKey(context));
    }

    protected SQLiteDatabase getWritableDb() {
        return dbHelper.getWritableDatabase();
    }

    public byte[] decrypt(byte[] data) {
        return CryptoUtil.decrypt(data, CryptoUtil.getKey(context));
    }

}
