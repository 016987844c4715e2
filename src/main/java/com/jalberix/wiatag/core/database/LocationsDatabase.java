/*
 * Creates and migrates the SQLite file behind DatabaseManager. A fresh install gets the full
 * schema directly; an older file goes through ALTER TABLE steps chosen by its stored version.
 * SQLiteOpenHelper calls onCreate, onUpgrade or onDowngrade from getWritableDatabase, inside a
 * transaction, so a failing step rolls back and the version is not bumped.
 */
package com.jalberix.wiatag.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class LocationsDatabase extends SQLiteOpenHelper {

    public LocationsDatabase(Context context) {
        // Raising this number makes the helper call onUpgrade with the version stored in the file.
        super(context, "wiatag.db", null, 9);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Already contains every column the upgrade steps add, so fresh installs never run a
        // migration.
        db.execSQL("CREATE TABLE " + LocationsContract.LocationEntry.TABLE_NAME + " (" +
                LocationsContract.LocationEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                LocationsContract.LocationEntry.COLUMN_PROVIDER + " TEXT," +
                LocationsContract.LocationEntry.COLUMN_LBS + " BLOB," +
                LocationsContract.LocationEntry.COLUMN_TIME + " INTEGER," +
                LocationsContract.LocationEntry.COLUMN_DEVICE_TIME + " INTEGER," +
                LocationsContract.LocationEntry.COLUMN_LATITUDE + " REAL," +
                LocationsContract.LocationEntry.COLUMN_LONGITUDE + " REAL," +
                LocationsContract.LocationEntry.COLUMN_ALTITUDE + " REAL," +
                LocationsContract.LocationEntry.COLUMN_SPEED + " REAL," +
                LocationsContract.LocationEntry.COLUMN_BEARING + " REAL," +
                LocationsContract.LocationEntry.COLUMN_ACCURACY + " REAL," +
                LocationsContract.LocationEntry.COLUMN_PARAMS + " TEXT," +
                LocationsContract.LocationEntry.COLUMN_BATTERY + " INTEGER," +
                LocationsContract.LocationEntry.COLUMN_IMAGE + " TEXT," +
                LocationsContract.LocationEntry.COLUMN_COLUMNS + " TEXT," +
                LocationsContract.LocationEntry.COLUMN_FLAGS + " INTEGER," +
                LocationsContract.LocationEntry.COLUMN_MOCK + " INTEGER)");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The helper's default downgrade throws; routing to onUpgrade instead lets a file with a
        // higher version open. For example, from 10 to 9 neither ALTER branch matches, and only
        // the image-flag update runs.
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step also runs when the install skips versions, so 5 and 6 reach 9 with every column.
        if (oldVersion == 5 && newVersion >= 6) {
            // Version 5 lacks params, battery, image and column statuses. The params DEFAULT makes
            // old rows read back as an empty string instead of null.
            db.execSQL("ALTER TABLE " + LocationsContract.LocationEntry.TABLE_NAME + " ADD COLUMN " +
                    LocationsContract.LocationEntry.COLUMN_PARAMS + " TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE " + LocationsContract.LocationEntry.TABLE_NAME + " ADD COLUMN " +
                    LocationsContract.LocationEntry.COLUMN_BATTERY + " INTEGER");
            db.execSQL("ALTER TABLE " + LocationsContract.LocationEntry.TABLE_NAME + " ADD COLUMN " +
                    LocationsContract.LocationEntry.COLUMN_IMAGE + " TEXT");
            db.execSQL("ALTER TABLE " + LocationsContract.LocationEntry.TABLE_NAME + " ADD COLUMN " +
                    LocationsContract.LocationEntry.COLUMN_COLUMNS + " TEXT");
            // Every existing row gets VALID OR'd into its flags so that getLast can still find it.
            Cursor cursor = db.query(LocationsContract.LocationEntry.TABLE_NAME,
                    new String[]{LocationsContract.LocationEntry._ID, LocationsContract.LocationEntry.COLUMN_FLAGS},
                    null, null, null, null, null);
            // On an empty table moveToFirst fails, the loop is skipped, and the cursor is still
            // closed below.
            if (cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                do {
                    values.clear();
                    values.put(LocationsContract.LocationEntry.COLUMN_FLAGS,
                            cursor.getInt(cursor.getColumnIndex(LocationsContract.LocationEntry.COLUMN_FLAGS)) | LocationsContract.LocationFlags.VALID);
                    db.update(LocationsContract.LocationEntry.TABLE_NAME, values,
                            LocationsContract.LocationEntry._ID + "=?",
                            new String[]{
                                    String.valueOf(cursor.getInt(cursor.getColumnIndex(LocationsContract.LocationEntry._ID)))});
                } while (cursor.moveToNext());
            }
            cursor.close();
        } else if (oldVersion == 6 && newVersion >= 7) {
            // Version 6 already has params_json, so only the later three columns are added.
            db.execSQL("ALTER TABLE " + LocationsContract.LocationEntry.TABLE_NAME + " ADD COLUMN " +
                    LocationsContract.LocationEntry.COLUMN_BATTERY + " INTEGER");
            db.execSQL("ALTER TABLE " + LocationsContract.LocationEntry.TABLE_NAME + " ADD COLUMN " +
                    LocationsContract.LocationEntry.COLUMN_IMAGE + " TEXT");
            db.execSQL("ALTER TABLE " + LocationsContract.LocationEntry.TABLE_NAME + " ADD COLUMN " +
                    LocationsContract.LocationEntry.COLUMN_COLUMNS + " TEXT");
        }
        // Versions 5 to 7 lack the mock column and version 8 already has it. For example, 5 to 9
        // runs the first branch, then this step, then the image update.
        if (oldVersion >= 5 && oldVersion <= 7 && (newVersion == 8 || newVersion == 9)) {
            db.execSQL("ALTER TABLE " + LocationsContract.LocationEntry.TABLE_NAME + " ADD COLUMN " +
                    LocationsContract.LocationEntry.COLUMN_MOCK + " INTEGER");
        }
        // Runs on every upgrade or downgrade that ends at 9, including 8 to 9. Because OR is
        // idempotent, repeating it is harmless. For example, flags 0x3 on a row with an image
        // become 0x403.
        if (newVersion == 9) {
            db.execSQL("UPDATE " + LocationsContract.LocationEntry.TABLE_NAME + " SET " +
                    LocationsContract.LocationEntry.COLUMN_FLAGS + "=(" +
                    LocationsContract.LocationEntry.COLUMN_FLAGS + "|" +
                    LocationsContract.LocationFlags.IMAGE + ") WHERE " +
                    LocationsContract.LocationEntry.COLUMN_IMAGE + " IS NOT NULL AND " +
                    LocationsContract.LocationEntry.COLUMN_IMAGE + " !=''");
        }
    }
}
