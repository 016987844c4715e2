/*
 * Defines the local_files table: an autoincrement id plus nullable name and guid text columns.
 * OrderDatabaseHelper creates it on first open and rebuilds it on any version change.
 */
package com.jalberix.ordermanagement.db;

import android.database.sqlite.SQLiteDatabase;

public class LocalFilesSchema {

    public static void createTable(SQLiteDatabase db) {
        db.execSQL(
            "CREATE TABLE if not exists "
            + "local_files"
            + " ("
            + "_id"
            + " INTEGER PRIMARY KEY AUTOINCREMENT"
            + ", "
            + "name"
            + " TEXT"
            + ", "
            + "guid"
            + " TEXT"
            + " ); "
        );
    }

    /**
     * Both version numbers are ignored, and every stored row is dropped.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS local_files");
        createTable(db);
    }
}
