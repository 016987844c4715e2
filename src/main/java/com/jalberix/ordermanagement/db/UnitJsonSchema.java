/*
 * Creates the unit_json table with a single text _id column. It has no primary key, so duplicate
 * ids are allowed, and any version change drops the table.
 */
package com.jalberix.ordermanagement.db;

import android.database.sqlite.SQLiteDatabase;

public class UnitJsonSchema {

    public static void createTable(SQLiteDatabase db) {
        db.execSQL(
            "create table if not exists "
                + "unit_json"
                + "("
                + "_id"
                + " text"
                + ")"
        );
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS unit_json");
        createTable(db);
    }
}
