/*
 * Keeps location records in one SQLite table through a process-wide singleton that opens the
 * database once and prunes old sent rows when it is first created. Writes turn a LocationEntity
 * into ContentValues, and reads turn each cursor row back into an entity through parseEntity. Bit
 * tests on the flags column select sent, valid or visible rows. Most public methods are
 * synchronized on the manager. The async variants queue work on one shared single-thread executor,
 * so queued jobs run one at a time in submission order and their callbacks run on that thread.
 * Registered listeners hear about successful inserts and flag updates on the thread doing the
 * write.
 */
package com.jalberix.wiatag.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.jalberix.wiatag.core.model.LocationEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DatabaseManager {
    /**
     * Static, so every manager instance shares this one worker thread; a task queued here starts
     * only after all earlier tasks have finished.
     */
    public static final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Set by getInstance and cleared by CloseTask after closing, so the next getInstance builds a
     * fresh manager and reopens the file.
     */
    static DatabaseManager instance;
    Logger log;
    SQLiteDatabase db;

    /**
     * Projection used by getAll and getLast. parseEntity looks every column up by name, so the
     * order here does not matter, but each column it reads must be listed.
     */
    private static final String[] columns = new String[]{
        LocationsContract.LocationEntry._ID,
        LocationsContract.LocationEntry.COLUMN_PROVIDER,
        LocationsContract.LocationEntry.COLUMN_LBS,
        LocationsContract.LocationEntry.COLUMN_TIME,
        LocationsContract.LocationEntry.COLUMN_DEVICE_TIME,
        LocationsContract.LocationEntry.COLUMN_LATITUDE,
        LocationsContract.LocationEntry.COLUMN_LONGITUDE,
        LocationsContract.LocationEntry.COLUMN_ALTITUDE,
        LocationsContract.LocationEntry.COLUMN_SPEED,
        LocationsContract.LocationEntry.COLUMN_BEARING,
        LocationsContract.LocationEntry.COLUMN_ACCURACY,
        LocationsContract.LocationEntry.COLUMN_PARAMS,
        LocationsContract.LocationEntry.COLUMN_FLAGS,
        LocationsContract.LocationEntry.COLUMN_BATTERY,
        LocationsContract.LocationEntry.COLUMN_IMAGE,
        LocationsContract.LocationEntry.COLUMN_COLUMNS,
        LocationsContract.LocationEntry.COLUMN_MOCK
    };

    /**
     * Read and changed only inside synchronized methods. A listener must not add or remove
     * listeners from inside its callback, because the list is being iterated at that moment.
     */
    private List<DatabaseListener> listeners;

    /**
     * getWritableDatabase creates or migrates the schema through LocationsDatabase before
     * returning, and this happens on whichever thread first calls getInstance.
     */
    private DatabaseManager(Context context) {
        log = LoggerFactory.getLogger(DatabaseManager.class.getSimpleName());
        LocationsDatabase helper = new LocationsDatabase(context);
        log.info("open");
        db = helper.getWritableDatabase();
        listeners = new ArrayList<>();
    }

    /**
     * The cursor must already sit on a row. SQLite cursors read a null numeric column as 0, which
     * matters for rows that were saved without a location.
     */
    private LocationEntity parseEntity(Cursor cursor) {
        Long id = cursor.getLong(cursor.getColumnIndex(LocationsContract.LocationEntry._ID));
        String provider = cursor.getString(cursor.getColumnIndex(LocationsContract.LocationEntry.COLUMN_PROVIDER));
        byte[] lbs = cursor.getBlob(cursor.getColumnIndex(LocationsContract.LocationEntry.COLUMN_LBS));
        Long time = cursor.getLong(cursor.getColumnIndex(LocationsContract.LocationEntry.COLUMN_TIME));
        Long deviceTime = cursor.getLong(cursor.getColumnIndex(LocationsContract.LocationEntry.COLUMN_DEVICE_TIME));
        Double lat = cursor.getDouble(cursor.getColumnIndex(LocationsContract.LocationEntry.COLUMN_LATITUDE));
        Double lon = cursor.getDouble(cursor.getColumnIndex(LocationsContract.LocationEntry.COLUMN_LONGITUDE));
        Double altitude = cursor.getDouble(cursor.getColumnIndex(LocationsContract.LocationEntry.COLUMN_ALTITUDE));
        Float speed = cursor.getFloat(cursor.getColumnIndex(LocationsContract.LocationEntry.COLUMN_SPEED));
        Float bearing = cursor.getFloat(cursor.getColumnIndex(LocationsContract.LocationEntry.COLUMN_BEARING));
        Float accuracy = cursor.getFloat(cursor.getColumnIndex(LocationsContract.LocationEntry.COLUMN_ACCURACY));
        Integer flags = cursor.getInt(cursor.getColumnIndex(LocationsContract.LocationEntry.COLUMN_FLAGS));
        String paramsJson = cursor.getString(cursor.getColumnIndex(LocationsContract.LocationEntry.COLUMN_PARAMS));
        int battery = cursor.getInt(cursor.getColumnIndex(LocationsContract.LocationEntry.COLUMN_BATTERY));
        String imagePath = cursor.getString(cursor.getColumnIndex(LocationsContract.LocationEntry.COLUMN_IMAGE));
        String columnsJson = cursor.getString(cursor.getColumnIndex(LocationsContract.LocationEntry.COLUMN_COLUMNS));
        int mock = -1;
        // getColumnIndex returns -1 when the column is absent, and reading index -1 throws, so the
        // default is kept; a null column (saved as -1) keeps it too.
        int mockColumn = cursor.getColumnIndex(LocationsContract.LocationEntry.COLUMN_MOCK);
        try { if (!cursor.isNull(mockColumn)) mock = cursor.getInt(mockColumn); } catch (Exception e) { }
        Location location;
        // save leaves lat and lon null when there is no fix, and those nulls read back as 0 here.
        // So 0/0 means no location, and a real fix at exactly 0,0 also comes back as null.
        if (lat == 0 && lon == 0) {
            location = null;
        } else {
            location = new Location(provider);
            location.setTime(time);
            location.setLatitude(lat);
            location.setLongitude(lon);
            location.setAltitude(altitude);
            location.setSpeed(speed);
            location.setBearing(bearing);
            location.setAccuracy(accuracy);
        }
        // The image path becomes a File only when it is stored. The mock value stays -1 when it is
        // unknown.
        return new LocationEntity(id, location, deviceTime, flags, lbs, paramsJson, battery, imagePath == null ? null : new File(imagePath), columnsJson, mock);
    }

    /**
     * The inner query takes the `limit` highest-_ID rows that are visible (any VISIBLE bit set)
     * and whose device time is strictly before the bound. The outer query re-sorts them ascending.
     * Example: qualifying ids 1 to 10 with limit 3 gives 10, 9, 8 inside, returned as 8, 9, 10.
     */
    final synchronized ArrayList<LocationEntity> getBeforeDeviceTime(long deviceTime, int limit) {
        ArrayList<LocationEntity> result = new ArrayList<>();
        Cursor cursor = db.rawQuery(String.format(Locale.US, "SELECT * FROM (" +
                        "SELECT * FROM %s WHERE (%s&%d)!=0 AND %s < %d ORDER BY %s DESC" +
                        " LIMIT ?) " +
                        "ORDER BY %s", LocationsContract.LocationEntry.TABLE_NAME,
                LocationsContract.LocationEntry.COLUMN_FLAGS, LocationsContract.LocationFlags.VISIBLE,
                LocationsContract.LocationEntry.COLUMN_DEVICE_TIME, deviceTime,
                LocationsContract.LocationEntry._ID,
                LocationsContract.LocationEntry._ID), new String[]{String.valueOf(limit)});

        // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list comes back.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            result.add(parseEntity(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /**
     * The application context keeps the singleton from holding an activity. Old sent rows are
     * pruned only once per created instance, on the caller's thread and under the class lock.
     */
    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context.getApplicationContext());
            instance.deleteOutdated();
        }
        return instance;
    }

    /**
     * Location columns are written only when there is a fix, so parseEntity can tell a missing fix
     * from a real one. Mock status is stored only when it is known (not -1), so an unknown value
     * reads back as -1.
     */
    public synchronized void save(LocationEntity entity) {
        ContentValues values = new ContentValues();
        Location location = entity.getLocation();
        if (location != null) {
            values.put(LocationsContract.LocationEntry.COLUMN_PROVIDER, location.getProvider());
            values.put(LocationsContract.LocationEntry.COLUMN_TIME, location.getTime());
            values.put(LocationsContract.LocationEntry.COLUMN_LATITUDE, location.getLatitude());
            values.put(LocationsContract.LocationEntry.COLUMN_LONGITUDE, location.getLongitude());
            values.put(LocationsContract.LocationEntry.COLUMN_ALTITUDE, location.getAltitude());
            values.put(LocationsContract.LocationEntry.COLUMN_SPEED, location.getSpeed());
            values.put(LocationsContract.LocationEntry.COLUMN_BEARING, location.getBearing());
            values.put(LocationsContract.LocationEntry.COLUMN_ACCURACY, location.getAccuracy());
            if (entity.getMockStatus() != -1) values.put(LocationsContract.LocationEntry.COLUMN_MOCK, entity.getMockStatus());
        }
        values.put(LocationsContract.LocationEntry.COLUMN_LBS, entity.getLbsPayload());
        values.put(LocationsContract.LocationEntry.COLUMN_DEVICE_TIME, entity.getTimestamp());
        values.put(LocationsContract.LocationEntry.COLUMN_PARAMS, entity.getParams());
        values.put(LocationsContract.LocationEntry.COLUMN_FLAGS, entity.getFlags());
        values.put(LocationsContract.LocationEntry.COLUMN_BATTERY, entity.getBatteryLevel());
        values.put(LocationsContract.LocationEntry.COLUMN_IMAGE, entity.getFile() == null ? null : entity.getFile().getAbsolutePath());
        values.put(LocationsContract.LocationEntry.COLUMN_COLUMNS, entity.getExtraParams());
        long id = db.insert(LocationsContract.LocationEntry.TABLE_NAME, null, values);
        // db.insert returns -1 on failure. In that case the entity keeps its old id and no
        // listener is called; on success, listeners run on this thread while the lock is still
        // held.
        if (id != -1 && listeners != null) {
            entity.setId(id);
            for (DatabaseListener listener: listeners) {
                listener.onInserted(entity);
            }
        }
    }

    /**
     * The lock is held only while the task is queued. save runs later on the executor thread and
     * takes the lock again there.
     */
    public synchronized void saveAsync(final LocationEntity entity) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                save(entity);
            }
        });
    }

    /**
     * Only the first non-null status is recorded, checked in the order ls, cr, s_on. For example,
     * LSStatus null and CrashStatus true gives param cr=1. When send is false the status is only
     * logged and nothing is stored.
     */
    public synchronized void logStatus(Integer LSStatus, Boolean CrashStatus, Integer ServiceStatus, boolean send, Integer valuesCount) {
        long currentTime = System.currentTimeMillis();
        LocationEntity le = new LocationEntity(null, currentTime, -1, null, null, -1, -1, valuesCount);

        // INTERNAL (0x8) shares no bit with VISIBLE (0x4F4) and is not VALID. A row whose flags
        // are just INTERNAL is therefore skipped by getBeforeDeviceTime and getLast, but returned
        // by getUnsent until SENT is set.
        le.setFlags(LocationsContract.LocationFlags.INTERNAL);
        if (LSStatus != null) {
            le.addParam("ls", LSStatus);
            log.debug("Location Services Status = " + LSStatus);
        } else
        if (CrashStatus != null) {
            le.addParam("cr", CrashStatus ? 1 : 0);
            log.debug("Crash Status = " + CrashStatus);
        } else
        if (ServiceStatus != null) {
            le.addParam("s_on", ServiceStatus);
            log.debug("Service on Status = " + ServiceStatus + ", send to server = " + send);
        }
        if (send) saveAsync(le);
    }

    /**
     * Not synchronized on the instance; getInstance calls it under the class lock. It removes rows
     * whose device time is older than now minus 2,592,000,000 ms (30 × 86,400,000) and whose SENT
     * bit is set. Unsent rows are kept however old, and the row with the highest _ID is never
     * deleted.
     */
    public void deleteOutdated() {
        long time = System.currentTimeMillis();
        // 30 days
        long threshold = time - 2592000000L;
        int rows = db.delete(LocationsContract.LocationEntry.TABLE_NAME,
                LocationsContract.LocationEntry.COLUMN_DEVICE_TIME + "<" + threshold + " AND " +
                        "(" + LocationsContract.LocationEntry.COLUMN_FLAGS + "&" + LocationsContract.LocationFlags.SENT + ")=" + LocationsContract.LocationFlags.SENT + " AND " +
                        LocationsContract.LocationEntry._ID + " NOT IN (SELECT " + LocationsContract.LocationEntry._ID + " FROM " +
                        LocationsContract.LocationEntry.TABLE_NAME + " ORDER BY " + LocationsContract.LocationEntry._ID + " DESC LIMIT 1" + ")", null);
        log.debug("Notifications DB Clearing out of date messages, deleted " + rows + " messages");
    }

    /**
     * A null where clause deletes every row. Because the delete is queued, it runs after any saves
     * that were queued earlier. The callback may be null; when present it runs on the executor
     * thread.
     */
    public synchronized void clearAll(final EmptyCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                db.delete(LocationsContract.LocationEntry.TABLE_NAME, null, null);
                if (callback != null) {
                    callback.onDone();
                }
            }
        });
    }

    /**
     * If no row has this id, nothing changes.
     */
    public synchronized void deleteById(long id) {
        db.delete(LocationsContract.LocationEntry.TABLE_NAME,
                LocationsContract.LocationEntry._ID + "=" + id, null);
    }

    /**
     * Returns every row with no ORDER BY, including internal and sent rows, so the order is
     * whatever SQLite returns.
     */
    public synchronized ArrayList<LocationEntity> getAll() {
        ArrayList<LocationEntity> result = new ArrayList<>();
        Cursor cursor = db.query(LocationsContract.LocationEntry.TABLE_NAME, columns, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            LocationEntity entity = parseEntity(cursor);
            result.add(entity);
            cursor.moveToNext();
        }
        cursor.close();
        return result;

    }

    /**
     * The value is subtracted from device time in milliseconds unchanged, so it is a span in ms.
     * The callback runs on the executor thread.
     */
    public synchronized void fetchSince(final long millis, final FetchLocationsCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<LocationEntity> result = new ArrayList<>();
                // The cutoff is computed when the task runs, not when it was queued, and the
                // comparison is strict. For example, millis 3,600,000 at now 10,000,000 keeps rows
                // with device_time above 6,400,000. The callback must be non-null because it is
                // called unconditionally.
                Cursor cursor = db.rawQuery("SELECT * FROM " + LocationsContract.LocationEntry.TABLE_NAME +
                        " WHERE " + LocationsContract.LocationEntry.COLUMN_DEVICE_TIME + " > ?",
                        new String[]{String.valueOf(System.currentTimeMillis() - millis)});
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    LocationEntity entity = parseEntity(cursor);
                    result.add(entity);
                    cursor.moveToNext();
                }
                cursor.close();
                callback.onLocations(result);
            }
        });
    }

    /**
     * Among VALID rows, sorts by fix time (not device time or id), newest first, and keeps one
     * row, so moveToLast lands on that single row. Returns null when no row is VALID.
     */
    public synchronized LocationEntity getLast() {
        Cursor cursor = db.query(LocationsContract.LocationEntry.TABLE_NAME, columns,
                "(" + LocationsContract.LocationEntry.COLUMN_FLAGS + "&" + LocationsContract.LocationFlags.VALID + ")=" + LocationsContract.LocationFlags.VALID,
                null, null, null, LocationsContract.LocationEntry.COLUMN_TIME + " DESC", "1");
        LocationEntity entity = null;
        if (cursor.moveToLast()) {
            entity = parseEntity(cursor);
        }
        cursor.close();
        return entity;
    }

    public synchronized void fetchLast(final FetchLocationCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // getLast takes the manager lock here on the executor thread, and the callback
                // receives null when nothing matches.
                callback.onLocation(getLast());
            }
        });
    }

    /**
     * Selects rows whose SENT bit is clear, in no specified order. A limit of -1 builds the query
     * without LIMIT. Any other negative value binds LIMIT to a negative number, which SQLite
     * treats as unbounded. A limit of 0 returns nothing.
     */
    public synchronized ArrayList<LocationEntity> getUnsent(int limit) {
        ArrayList<LocationEntity> result = new ArrayList<>();
        Cursor cursor;
        if (limit != -1) {
            cursor = db.rawQuery(String.format(Locale.US, "SELECT * FROM %s " +
                    "WHERE (%s&%d)=%d" +
                    " LIMIT ?",LocationsContract.LocationEntry.TABLE_NAME,
                    LocationsContract.LocationEntry.COLUMN_FLAGS, LocationsContract.LocationFlags.SENT,
                    0),
                    new String[]{String.valueOf(limit)});
        } else {
            cursor = db.rawQuery(String.format(Locale.US, "SELECT * FROM %s WHERE (%s&%d)=%d",
                    LocationsContract.LocationEntry.TABLE_NAME,
                    LocationsContract.LocationEntry.COLUMN_FLAGS, LocationsContract.LocationFlags.SENT, 0), null);
        }

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            LocationEntity entity = parseEntity(cursor);
            result.add(entity);
            cursor.moveToNext();
        }
        cursor.close();
        return result;
    }

    /**
     * Not synchronized, because it only queues work; getUnsent takes the lock later on the
     * executor thread.
     */
    public void fetchUnsent(final int limit, final FetchLocationsCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onLocations(getUnsent(limit));
            }
        });
    }

    public void fetchUnsent(FetchLocationsCallback callback) {
        fetchUnsent(-1, callback);
    }

    /**
     * Duplicates are detected with equals and ignored, so a listener is never called twice for the
     * same event.
     */
    public synchronized void addListener(DatabaseListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(DatabaseListener listener) {
        listeners.remove(listener);
    }

    /**
     * Writes only the flags column, one UPDATE per entity matched by id, with no enclosing
     * transaction. notUpdated starts at the entity count and drops by each row actually changed.
     * Example: 5 entities where one row was already deleted leaves 1, which gets logged. Listeners
     * are told about every entity, even one whose row was not found.
     */
    public synchronized void updateFlags(List<LocationEntity> entities) {
        int notUpdated = entities.size();
        String selection;
        ContentValues values = new ContentValues();
        for (LocationEntity entity: entities) {
            selection = LocationsContract.LocationEntry._ID + "=" + entity.getId();
            values.clear();
            values.put(LocationsContract.LocationEntry.COLUMN_FLAGS, entity.getFlags());
            notUpdated -= db.update(LocationsContract.LocationEntry.TABLE_NAME, values, selection, null);
            for (DatabaseListener listener: listeners) {
                listener.onUpdated(entity);
            }
        }
        if (notUpdated != 0) {
            log.info("not all locations were updated: " + entities.size() + " " + notUpdated);
        }
    }

    /**
     * Passed to clearAll and run on the executor thread once the table has been emptied.
     */
    public interface EmptyCallback {
        void onDone();
    }

    /**
     * Receives the list built by fetchSince or fetchUnsent on the executor thread; the list may be
     * empty.
     */
    public interface FetchLocationsCallback {
        void onLocations(ArrayList<LocationEntity> entities);
    }

    /**
     * Receives getLast's result, which may be null.
     */
    public interface FetchLocationCallback {
        void onLocation(LocationEntity entity);
    }

    /**
     * Both fields must be set before run; it reads every row through getAll under the manager lock
     * and hands the list to the callback.
     */
    static class FetchAllTask implements Runnable {
        DatabaseManager.FetchLocationsCallback callback;
        DatabaseManager manager;

        @Override
        public void run() {
            this.callback.onLocations(this.manager.getAll());
        }
    }

    /**
     * All fields must be set before run; it forwards deviceTimeBefore and limit to
     * getBeforeDeviceTime.
     */
    static class FetchBeforeDeviceTimeTask implements Runnable {
        DatabaseManager.FetchLocationsCallback callback;
        long deviceTimeBefore;
        int limit;
        DatabaseManager manager;

        @Override
        public void run() {
            this.callback.onLocations(this.manager.getBeforeDeviceTime(this.deviceTimeBefore, this.limit));
        }
    }

    /**
     * Closes the database only if it is still open, and only then clears the singleton. Callers
     * still holding this manager keep a reference to the closed database.
     */
    static class CloseTask implements Runnable {
        DatabaseManager manager;

        @Override
        public void run() {
            this.manager.log.info("close");
            if (this.manager.db != null && this.manager.db.isOpen()) {
                this.manager.db.close();
                DatabaseManager.instance = null;
            }
        }
    }
}
