/*
 * Converts Message objects to and from rows of the messages table that MessagesSchema defines. The
 * static toContentValues builds the values for a write, with the is_offline and is_local flags
 * supplied by the caller. For reads, an instance built from a query cursor looks up the column
 * positions once. readMessages then rebuilds each row through Message.createMessageFromDb.
 */
package com.jalberix.ordermanagement.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalberix.ordermanagement.model.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageCursorMapper {

    private int uuidColumn;
    private int textColumn;
    private int timeColumn;
    private int fromDriverColumn;
    private int filesColumn;
    private int ejColumn;

    /**
     * getColumnIndex returns -1 for a missing column, so every later call needs a cursor that
     * selects the same columns.
     */
    MessageCursorMapper(Cursor cursor) {
        uuidColumn = cursor.getColumnIndex("uuid");
        textColumn = cursor.getColumnIndex("text_msg");
        timeColumn = cursor.getColumnIndex("time");
        fromDriverColumn = cursor.getColumnIndex("from_driver");
        filesColumn = cursor.getColumnIndex("files");
        ejColumn = cursor.getColumnIndex("ej");
    }

    /**
     * text_msg is declared not null in MessagesSchema, so a message whose text is null cannot be
     * stored.
     */
    static ContentValues toContentValues(Message message, boolean isOffline, boolean isLocal) {
        ContentValues values = new ContentValues();
        values.put("uuid", message.getUuid());
        values.put("text_msg", message.getParams().getText());
        values.put("time", message.getTime());
        values.put("from_driver", message.getParams().getFromDriver());
        values.put("files", message.getParams().getFiles());
        values.put("ej", message.getParams().getEj());
        values.put("is_offline", isOffline);
        values.put("is_local", isLocal);
        return values;
    }

    /**
     * Only the six message columns are read; is_offline and is_local are not read back.
     */
    private Message readMessage(Cursor cursor) {
        return Message.createMessageFromDb(cursor.getString(uuidColumn),
                cursor.getString(textColumn),
                cursor.getLong(timeColumn),
                cursor.getInt(fromDriverColumn),
                cursor.getString(filesColumn),
                cursor.getString(ejColumn));
    }

    // Expects the cursor to already be positioned on its first row.
    List<Message> readMessages(Cursor cursor) {
        List<Message> messages = new ArrayList<>();
        do {
            messages.add(readMessage(cursor));
        } while (cursor.moveToNext());
        return messages;
    }
}
