/*
 * Opens the local SQLite file at version 1. When the file is first created, it builds the game
 * user, share and id cache tables, in that order.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SdkDatabaseHelper extends SQLiteOpenHelper {
    private static final int VERSION = 1;
    private static final String DBNAME = "mumu_sdk.db";

    public SdkDatabaseHelper(Context context) {
        super(context, DBNAME, null, VERSION);
    }

    void createTables(SQLiteDatabase db) {
        GameUserTable.createTable(db);
        ShareTable.createTable(db);
        IdCache.createTable(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
