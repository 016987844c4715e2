/*
 * Maps a local file paired with a GUID to and from a row of the local_files table. toContentValues
 * writes the file's absolute path and the GUID. An instance built from a cursor looks up both
 * column indexes once, so fromCursor can read any row of that cursor without looking them up
 * again.
 */
package com.jalberix.ordermanagement.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Pair;

import java.io.File;

public class LocalFileMapper {

    public static final String TABLE = "local_files";
    public static final String NAME_COLUMN = "name";
    public static final String GUID_COLUMN = "guid";

    private int nameColumnIndex;
    private int guidColumnIndex;

    public LocalFileMapper(Cursor dbCursor) {
        nameColumnIndex = dbCursor.getColumnIndex(NAME_COLUMN);
        guidColumnIndex = dbCursor.getColumnIndex(GUID_COLUMN);
    }

    public static ContentValues toContentValues(Pair<File, String> localFile) {
        ContentValues result = new ContentValues();

        result.put(NAME_COLUMN, localFile.first.getAbsolutePath());
        result.put(GUID_COLUMN, localFile.second);

        return result;
    }

    public Pair<File, String> fromCursor(Cursor cursor) {
        File file = new File(cursor.getString(nameColumnIndex));
        String guid = cursor.getString(guidColumnIndex);
        return new Pair<>(file, guid);
    }
}
