/*
 * Creates the messages table that MessageCursorMapper reads and writes. Only files and ej may be
 * null, and uuid has no unique constraint, so the table does not reject duplicate uuids.
 */
package com.jalberix.ordermanagement.db;

import android.database.sqlite.SQLiteDatabase;

public class MessagesSchema {

    public static void createTable(SQLiteDatabase db) {
        db.execSQL(
            "create table if not exists "
            + "messages"
            + "("
            + "_id integer primary key autoincrement,"
            + "uuid"
            + " text not null,"
            + "time"
            + " integer not null,"
            + "text_msg"
            + " text not null, "
            + "from_driver"
            + " integer not null, "
            + "files"
            + " text, "
            + "ej"
            + " text, "
            + "is_offline"
            + " integer not null, "
            + "is_local"
            + " integer not null"
            + ")"
        );
    }

    /**
     * Both version numbers are ignored, and every stored message is lost.
     */
    public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS messages");
        createTable(db);
    }
}
