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

    void createTables(SQLiteDatabase sQLiteDatabase) {
        GameUserTable.createTable(sQLiteDatabase);
        ShareTable.createTable(sQLiteDatabase);
        IdCache.createTable(sQLiteDatabase);
    }

    @Override
    public void onCreate(SQLiteDatabase sQLiteDatabase) {
        createTables(sQLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int newVersion) {

    }
}
