/*
 * Implements AppDatabase on top of Room: it builds the SQLite open helper, clears both tables on
 * demand and hands out one lazily built order DAO. The helper's callback creates, drops and checks
 * the orders and routes tables. On every open, RoomOpenHelper checks the identity hash kept in
 * room_master_table. On a version change it either runs migrations between onPreMigrate and
 * onPostMigrate, checking the result with onValidateSchema, or drops and recreates both tables.
 * The invalidation tracker watches both tables, so observers of either learn about writes to it.
 */
package com.jalberix.ordermanagement.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Cached DAO. It is volatile so that a thread reading it as non-null outside the lock in
  // getOrderDao sees a fully built instance.
  private volatile OrderEntityDao _orderDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The delegate version 3 must match the @Database version. The two hash strings passed after
    // the delegate are the identity hash and the legacy hash that RoomOpenHelper compares with the
    // stored one.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names, SQL types and NOT NULL flags here must agree with the entries checked in
        // onValidateSchema, or a migrated database fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `orders` (`_id` INTEGER NOT NULL, `name` TEXT, `encoded_path` TEXT, `flag` INTEGER NOT NULL, `x` REAL NOT NULL, `y` REAL NOT NULL, `status` INTEGER NOT NULL, `status_flag` INTEGER NOT NULL, `status_time` INTEGER NOT NULL, `files_count` INTEGER NOT NULL, `tf` TEXT NOT NULL, `tt` TEXT NOT NULL, `trt` TEXT NOT NULL, `r` TEXT NOT NULL, `u` TEXT NOT NULL, `pw` TEXT NOT NULL, `pz` TEXT NOT NULL, `paff` TEXT NOT NULL, `pcid` TEXT NOT NULL, `puic` TEXT NOT NULL, `pntf` INTEGER, `ptags` TEXT NOT NULL, `pname` TEXT, `pphone` TEXT, `pphone2` TEXT, `paddress` TEXT, `pvolume` TEXT, `pcost` TEXT, `p_unloading_time` INTEGER NOT NULL, `p_description` TEXT, `p_e` TEXT NOT NULL, `p_t` TEXT NOT NULL, `r_id` INTEGER, `r_index` INTEGER, `r_mileage` REAL, `r_time` INTEGER, `r_visit_time` INTEGER, `r_name` TEXT, `r_time_to_notify` INTEGER, `r_r` TEXT, `customFields` TEXT, PRIMARY KEY(`_id`))");
        // routes takes its id from AUTOINCREMENT, so SQLite never reuses the id of a deleted row,
        // which the plain _id key of orders does not promise.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `routes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `unit_id` INTEGER NOT NULL, `is_hosting` INTEGER NOT NULL, `group_id` INTEGER, `is_unit_update` INTEGER NOT NULL)");
        // room_master_table holds a single row, id 42, with the identity hash. INSERT OR REPLACE
        // keeps it to that one row when tables are recreated, and the open check compares this
        // value with the helper's hash.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cf1aadb664127a74caef67a1f76c384f')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used for the destructive fallback, so orders and routes lose all their rows. Registered
        // callbacks hear of it through onDestructiveMigration only after both drops.
        _db.execSQL("DROP TABLE IF EXISTS `orders`");
        _db.execSQL("DROP TABLE IF EXISTS `routes`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Records the open connection in RoomDatabase first, so the callbacks notified below find
        // the database already in place.
        mDatabase = _db;
        // Sets up change tracking for orders and routes on this connection, so later writes to
        // them notify observers.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops only triggers named with Room's FTS sync prefix; neither table here is an FTS
        // table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected column set for orders; 41 sizes the map for the 41 columns listed below.
        final HashMap<String, TableInfo.Column> _columnsOrders = new HashMap<String, TableInfo.Column>(41);
        // The arguments are the name, the SQL type, NOT NULL, the position in the primary key (1
        // for _id, 0 elsewhere), no default value, and created-from-entity.
        _columnsOrders.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsOrders.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsOrders.put("encoded_path", new TableInfo.Column("encoded_path", "TEXT", false, 0, null, 1));
        _columnsOrders.put("flag", new TableInfo.Column("flag", "INTEGER", true, 0, null, 1));
        _columnsOrders.put("x", new TableInfo.Column("x", "REAL", true, 0, null, 1));
        _columnsOrders.put("y", new TableInfo.Column("y", "REAL", true, 0, null, 1));
        _columnsOrders.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
        _columnsOrders.put("status_flag", new TableInfo.Column("status_flag", "INTEGER", true, 0, null, 1));
        _columnsOrders.put("status_time", new TableInfo.Column("status_time", "INTEGER", true, 0, null, 1));
        _columnsOrders.put("files_count", new TableInfo.Column("files_count", "INTEGER", true, 0, null, 1));
        _columnsOrders.put("tf", new TableInfo.Column("tf", "TEXT", true, 0, null, 1));
        _columnsOrders.put("tt", new TableInfo.Column("tt", "TEXT", true, 0, null, 1));
        _columnsOrders.put("trt", new TableInfo.Column("trt", "TEXT", true, 0, null, 1));
        _columnsOrders.put("r", new TableInfo.Column("r", "TEXT", true, 0, null, 1));
        _columnsOrders.put("u", new TableInfo.Column("u", "TEXT", true, 0, null, 1));
        _columnsOrders.put("pw", new TableInfo.Column("pw", "TEXT", true, 0, null, 1));
        _columnsOrders.put("pz", new TableInfo.Column("pz", "TEXT", true, 0, null, 1));
        _columnsOrders.put("paff", new TableInfo.Column("paff", "TEXT", true, 0, null, 1));
        _columnsOrders.put("pcid", new TableInfo.Column("pcid", "TEXT", true, 0, null, 1));
        _columnsOrders.put("puic", new TableInfo.Column("puic", "TEXT", true, 0, null, 1));
        _columnsOrders.put("pntf", new TableInfo.Column("pntf", "INTEGER", false, 0, null, 1));
        _columnsOrders.put("ptags", new TableInfo.Column("ptags", "TEXT", true, 0, null, 1));
        _columnsOrders.put("pname", new TableInfo.Column("pname", "TEXT", false, 0, null, 1));
        _columnsOrders.put("pphone", new TableInfo.Column("pphone", "TEXT", false, 0, null, 1));
        _columnsOrders.put("pphone2", new TableInfo.Column("pphone2", "TEXT", false, 0, null, 1));
        _columnsOrders.put("paddress", new TableInfo.Column("paddress", "TEXT", false, 0, null, 1));
        _columnsOrders.put("pvolume", new TableInfo.Column("pvolume", "TEXT", false, 0, null, 1));
        _columnsOrders.put("pcost", new TableInfo.Column("pcost", "TEXT", false, 0, null, 1));
        _columnsOrders.put("p_unloading_time", new TableInfo.Column("p_unloading_time", "INTEGER", true, 0, null, 1));
        _columnsOrders.put("p_description", new TableInfo.Column("p_description", "TEXT", false, 0, null, 1));
        _columnsOrders.put("p_e", new TableInfo.Column("p_e", "TEXT", true, 0, null, 1));
        _columnsOrders.put("p_t", new TableInfo.Column("p_t", "TEXT", true, 0, null, 1));
        _columnsOrders.put("r_id", new TableInfo.Column("r_id", "INTEGER", false, 0, null, 1));
        _columnsOrders.put("r_index", new TableInfo.Column("r_index", "INTEGER", false, 0, null, 1));
        _columnsOrders.put("r_mileage", new TableInfo.Column("r_mileage", "REAL", false, 0, null, 1));
        _columnsOrders.put("r_time", new TableInfo.Column("r_time", "INTEGER", false, 0, null, 1));
        _columnsOrders.put("r_visit_time", new TableInfo.Column("r_visit_time", "INTEGER", false, 0, null, 1));
        _columnsOrders.put("r_name", new TableInfo.Column("r_name", "TEXT", false, 0, null, 1));
        _columnsOrders.put("r_time_to_notify", new TableInfo.Column("r_time_to_notify", "INTEGER", false, 0, null, 1));
        _columnsOrders.put("r_r", new TableInfo.Column("r_r", "TEXT", false, 0, null, 1));
        _columnsOrders.put("customFields", new TableInfo.Column("customFields", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOrders = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOrders = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOrders = new TableInfo("orders", _columnsOrders, _foreignKeysOrders, _indicesOrders);
        final TableInfo _existingOrders = TableInfo.read(_db, "orders");
        // A change in a column's type affinity, nullability or key position, or an added or
        // missing column, fails the whole check. The message carries both schemas so the mismatch
        // can be read off.
        if (! _infoOrders.equals(_existingOrders)) {
          return new RoomOpenHelper.ValidationResult(false, "orders(com.jalberix.ordermanagement.db.OrderEntity).\n"
                  + " Expected:\n" + _infoOrders + "\n"
                  + " Found:\n" + _existingOrders);
        }
        // routes is checked the same way against its 5 columns, where only id is a primary key
        // column.
        final HashMap<String, TableInfo.Column> _columnsRoutes = new HashMap<String, TableInfo.Column>(5);
        _columnsRoutes.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsRoutes.put("unit_id", new TableInfo.Column("unit_id", "INTEGER", true, 0, null, 1));
        _columnsRoutes.put("is_hosting", new TableInfo.Column("is_hosting", "INTEGER", true, 0, null, 1));
        _columnsRoutes.put("group_id", new TableInfo.Column("group_id", "INTEGER", false, 0, null, 1));
        _columnsRoutes.put("is_unit_update", new TableInfo.Column("is_unit_update", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoutes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRoutes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoutes = new TableInfo("routes", _columnsRoutes, _foreignKeysRoutes, _indicesRoutes);
        final TableInfo _existingRoutes = TableInfo.read(_db, "routes");
        if (! _infoRoutes.equals(_existingRoutes)) {
          return new RoomOpenHelper.ValidationResult(false, "routes(com.jalberix.ordermanagement.db.RouteEntity).\n"
                  + " Expected:\n" + _infoRoutes + "\n"
                  + " Found:\n" + _existingRoutes);
        }
        // Reached only when both tables match; a valid result carries no message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }
    }, "cf1aadb664127a74caef67a1f76c384f", "f262194443f16a4f3675a139737b9b54");
    // The helper gets the configured file name and factory. The callback above runs when the
    // database is first opened, not when the helper is created here.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries, which
    // OrderStorage's builder does.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one Room transaction, so they are committed together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `orders`");
      _db.execSQL("DELETE FROM `routes`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends, whether it succeeded or not. The full checkpoint writes
      // the write-ahead log back into the main file so that the following VACUUM can shrink it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so the tracker maps only the two real table
    // names.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "orders","routes");
  }

  @Override
  public OrderEntityDao getOrderDao() {
    // Double-checked locking: the unlocked read serves every call after the first, and the locked
    // re-check keeps two racing first calls from building two DAOs.
    if (_orderDao != null) {
      return _orderDao;
    } else {
      synchronized(this) {
        if(_orderDao == null) {
          _orderDao = new OrderDaoImpl(this);
        }
        return _orderDao;
      }
    }
  }
}
