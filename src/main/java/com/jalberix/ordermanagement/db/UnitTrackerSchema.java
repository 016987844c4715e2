/*
 * Creates the unit_tracker table that TrackerCursorMapper reads, holding one row per text _id
 * because _id is the primary key.
 */
package com.jalberix.ordermanagement.db;

import android.database.sqlite.SQLiteDatabase;

public class UnitTrackerSchema {

    public static void createTable(SQLiteDatabase db) {
        // A row inserted without the flags gets is_tracking_on 0, which reads back as off, and
        // last_message_time 0.
        db.execSQL(
            "create table if not exists "
            + "unit_tracker"
                + "("
                + "_id"
                + " text primary key,"
                + "is_tracking_on"
                + " integer default 0,"
                + "last_message_time"
                + " text default 0"
                + ")"
        );
    }

    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS unit_tracker");
        createTable(db);
    }
}
