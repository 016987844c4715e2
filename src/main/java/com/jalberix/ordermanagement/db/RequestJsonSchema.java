/*
 * Creates the request_json table that RequestJsonMapper fills: each row has a required class name
 * and a required serialized request blob, keyed by an autoincrement id.
 */
package com.jalberix.ordermanagement.db;

import android.database.sqlite.SQLiteDatabase;

public class RequestJsonSchema {

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + "request_json" +
                "(" +
                "_id" + " integer primary key autoincrement," +
                "class_name" + " text not null," +
                "request" + " blob not null" +
                ")");
    }

    /**
     * Drops all stored rows whatever the versions.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS request_json");
        createTable(db);
    }
}
