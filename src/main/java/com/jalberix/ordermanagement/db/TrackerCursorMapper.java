/*
 * Turns the current unit_tracker row into a LoginStateInfo, using column positions looked up once
 * when the mapper is built.
 */
package com.jalberix.ordermanagement.db;

import android.database.Cursor;

import com.jalberix.ordermanagement.model.LoginStateInfo;

public class TrackerCursorMapper {

    private int idColumn;
    private int lastMessageTimeColumn;
    private int isTrackingOnColumn;

    public TrackerCursorMapper(Cursor cursor) {
        idColumn = cursor.getColumnIndex("_id");
        lastMessageTimeColumn = cursor.getColumnIndex("last_message_time");
        isTrackingOnColumn = cursor.getColumnIndex("is_tracking_on");
    }

    public LoginStateInfo toLoginStateInfo(Cursor cursor) {
        // Only the value 1 counts as on; 0, which is the column default, and any other number give
        // false.
        boolean isTrackingOn = cursor.getInt(isTrackingOnColumn) == 1;
        return new LoginStateInfo(cursor.getString(idColumn),
                cursor.getLong(lastMessageTimeColumn),
                isTrackingOn);
    }
}
