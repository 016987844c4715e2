/*
 * Names the table, its columns and the bit flags packed into the flags column; the schema helper
 * and the manager's queries both build their SQL from these constants.
 */
package com.jalberix.wiatag.core.database;

import android.provider.BaseColumns;

public final class LocationsContract {

    private LocationsContract() {}

    /**
     * BaseColumns supplies _ID, which the schema makes the autoincrement primary key.
     */
    public static class LocationEntry implements BaseColumns {
        public static final String TABLE_NAME = "locations";
        public static final String COLUMN_PROVIDER = "provider";
        public static final String COLUMN_LBS = "lbs";
        public static final String COLUMN_TIME = "time";
        public static final String COLUMN_DEVICE_TIME = "device_time";
        public static final String COLUMN_LATITUDE = "lat";
        public static final String COLUMN_LONGITUDE = "lon";
        public static final String COLUMN_ALTITUDE = "altitude";
        public static final String COLUMN_SPEED = "speed";
        public static final String COLUMN_BEARING = "bearing";
        public static final String COLUMN_ACCURACY = "accuracy";
        public static final String COLUMN_PARAMS = "params_json";
        public static final String COLUMN_FLAGS = "flags";
        public static final String COLUMN_BATTERY = "battery";
        public static final String COLUMN_IMAGE = "image";
        public static final String COLUMN_COLUMNS = "column_statuses_json";
        public static final String COLUMN_MOCK = "column_mock_location";
    }

    /**
     * Flags are combined by OR into one integer, and queries test them with bitwise AND.
     */
    public static class LocationFlags {
        /**
         * getUnsent selects rows where this bit is clear, and deleteOutdated removes only rows
         * where it is set.
         */
        public static final int SENT = 0x1;
        /**
         * getLast considers only rows with this bit, and the upgrade from version 5 sets it on
         * every existing row.
         */
        public static final int VALID = 0x2;
        public static final int INTERNAL = 0x8;
        /**
         * The version 9 upgrade sets this bit on rows that have an image path. Since 0x400 is part
         * of VISIBLE, those rows also pass the visible test.
         */
        public static final int IMAGE = 0x400;
        // Mask of several flags; a record matches if any of them is set
        public static final int VISIBLE = 0x4F4;
    }
}
