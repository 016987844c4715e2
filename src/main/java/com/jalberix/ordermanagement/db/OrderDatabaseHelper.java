/*
 * Opens ordermanagement.db at schema version 11 and hands table setup to the five schema classes.
 * onCreate builds each table, and a version change in either direction rebuilds them all.
 */
package com.jalberix.ordermanagement.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class OrderDatabaseHelper extends SQLiteOpenHelper {

    public OrderDatabaseHelper(Context context) {
        // onCreate runs only when no database exists yet; an existing file stored at another
        // version goes through onUpgrade or onDowngrade instead.
        super(context, "ordermanagement.db", null, 11);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        MessagesSchema.createTable(db);
        UnitJsonSchema.createTable(db);
        RequestJsonSchema.createTable(db);
        UnitTrackerSchema.createTable(db);
        LocalFilesSchema.createTable(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper's default onDowngrade throws, so without this override a lower version
        // would stop the database from opening.
        onUpgrade(db, oldVersion, newVersion);
    }

    // Any version change drops and recreates every table.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        MessagesSchema.upgradeTable(db, oldVersion, newVersion);
        UnitJsonSchema.upgradeTable(db, oldVersion, newVersion);
        RequestJsonSchema.upgradeTable(db, oldVersion, newVersion);
        UnitTrackerSchema.upgradeTable(db, oldVersion, newVersion);
        LocalFilesSchema.upgradeTable(db, oldVersion, newVersion);
    }
}
