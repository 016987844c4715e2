/*
 * Maps OrderEntity objects to and from rows of the SQLite table orders through Room's runtime
 * classes. Writes go through two prebuilt adapters whose SQL and bind() bodies name the same 41
 * columns in the same order, plus a shared statement that empties the table, and each of the three
 * write methods wraps its statement in a transaction of its own. Reads acquire a pooled
 * RoomSQLiteQuery, run it with DBUtil.query, resolve every column index by name and rebuild each
 * row through the OrderEntity constructor, then close the cursor and release the query in finally.
 * The custom-field map travels as a string written and parsed by one JsonMapConverter instance
 * that all these paths share.
 */
package com.jalberix.ordermanagement.db;

import androidx.sqlite.db.SupportSQLiteStatement;
import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Concrete DAO that extends OrderEntityDao and overrides its methods with direct Room plumbing.
 * One instance is tied to a single RoomDatabase for as long as it exists, because that reference
 * and every statement object below are final and are built in the constructor.
 */
public final class OrderDaoImpl extends OrderEntityDao {
  /**
   * Database whose transactions and queries every method goes through. The adapters and shared
   * statements below are created against this same instance, so they run on its connection.
   */
  private final RoomDatabase __db;

  /**
   * Prepared INSERT OR REPLACE used by insertAll. During a batch, one compiled statement is
   * rebound and executed once for each entity rather than being prepared again.
   */
  private final EntityInsertionAdapter<OrderEntity> __insertionAdapterOfOrderEntity;

  /**
   * Prepared UPDATE used by update. Its handle() binds one entity and returns the number of rows
   * the statement changed.
   */
  private final EntityDeletionOrUpdateAdapter<OrderEntity> __updateAdapterOfOrderEntity;

  /**
   * Holds the DELETE statement so that repeated deleteAll calls can reuse one compiled statement
   * instead of preparing the SQL each time.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfUpdateStatusTask;

  /**
   * A single converter serves both write adapters and all four readers. It turns the customFields
   * map into the string stored in column 41, and it turns that string back into a LinkedHashMap
   * when a row is read; a LinkedHashMap iterates in the order its entries were put in.
   */
  private final JsonMapConverter converter = new JsonMapConverter();

  /**
   * Builds every statement object up front against the given database. Room asks each object for
   * its createQuery() text when it prepares the statement, so the SQL strings below are the only
   * place the column layout is defined for writes.
   */
  public OrderDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Insert adapter for insertAll. The column list in createQuery() and the parameter indexes in bind() must
    // stay in step: index N binds the Nth column named in the SQL.
    this.__insertionAdapterOfOrderEntity = new EntityInsertionAdapter<OrderEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes SQLite delete any existing row that clashes with the new one on a
        // unique or primary-key constraint and insert the new row, instead of failing the insert.
        // There are 41 placeholders, so adding a column means adding its name here, one more ? in
        // VALUES and a bind step at the next index in both adapters.
        return "INSERT OR REPLACE INTO `orders` (`_id`,`name`,`encoded_path`,`flag`,`x`,`y`,`status`,`status_flag`,`status_time`,`files_count`,`tf`,`tt`,`trt`,`r`,`u`,`pw`,`pz`,`paff`,`pcid`,`puic`,`pntf`,`ptags`,`pname`,`pphone`,`pphone2`,`paddress`,`pvolume`,`pcost`,`p_unloading_time`,`p_description`,`p_e`,`p_t`,`r_id`,`r_index`,`r_mileage`,`r_time`,`r_visit_time`,`r_name`,`r_time_to_notify`,`r_r`,`customFields`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OrderEntity value) {
        // The id is bound as a plain number with no null branch, unlike the nullable text columns
        // that follow, so every entity always writes an id into slot 1.
        stmt.bindLong(1, value.getOrderId());
        // Each nullable object getter is tested before binding, because Android's SQLite
        // bindString rejects a Java null. A missing value is therefore written as SQL NULL through
        // bindNull, and a reader gets it back as null from getString.
        if (value.getOrderName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOrderName());
        }
        if (value.getEncodedPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEncodedPath());
        }
        // flag is bound straight through bindLong, and so are status, status_flag, status_time and
        // files_count below, so this adapter always writes a number into these columns and never
        // NULL.
        stmt.bindLong(4, value.getFlag());
        // x and y are bound with bindDouble, the same binder used for the Double mileage, and they are read
        // back with getFloat. A stored value therefore round-trips with float precision.
        stmt.bindDouble(5, value.getX());
        stmt.bindDouble(6, value.getY());
        // status is written as a long here but every reader takes it back with getInt, and
        // files_count is handled the same way; only these two columns are narrowed to int on the
        // way out.
        stmt.bindLong(7, value.getStatus());
        stmt.bindLong(8, value.getStatusFlag());
        stmt.bindLong(9, value.getStatusTime());
        stmt.bindLong(10, value.getFilesCount());
        if (value.getTimeFrom() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTimeFrom());
        }
        if (value.getTimeTo() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getTimeTo());
        }
        if (value.getTimeRangeText() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getTimeRangeText());
        }
        if (value.getReference() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getReference());
        }
        if (value.getUser() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getUser());
        }
        if (value.getPassword() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getPassword());
        }
        if (value.getPickupZone() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getPickupZone());
        }
        if (value.getPickupAffiliate() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getPickupAffiliate());
        }
        if (value.getPickupClientId() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getPickupClientId());
        }
        if (value.getPickupUic() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getPickupUic());
        }
        // pntf is the first numeric column with a null branch. Its getter yields an object that
        // may be null, and the readers restore it through an isNull test, so an unset value comes
        // back as null rather than 0.
        if (value.getPickupNotifyTime() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, value.getPickupNotifyTime());
        }
        if (value.getPickupTags() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getPickupTags());
        }
        if (value.getPickupName() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getPickupName());
        }
        if (value.getPickupPhone() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getPickupPhone());
        }
        if (value.getPickupPhone2() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getPickupPhone2());
        }
        if (value.getPickupAddress() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getPickupAddress());
        }
        if (value.getPickupVolume() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getPickupVolume());
        }
        if (value.getPickupCost() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getPickupCost());
        }
        // p_unloading_time sits among the text columns but is bound as a plain number with no null
        // check, and every reader takes it back with getLong into a primitive.
        stmt.bindLong(29, value.getPickupUnloadingTime());
        if (value.getPickupDescription() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getPickupDescription());
        }
        if (value.getPickupEndText() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getPickupEndText());
        }
        if (value.getPickupTimeText() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getPickupTimeText());
        }
        // Slots 33 to 40 carry the route fields. The numeric ones stay SQL NULL when unset, and
        // this decides where such rows land under the readers' ORDER BY r_visit_time and ORDER BY
        // r_index, because SQLite sorts NULL before every number in ascending order.
        if (value.getRouteId() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindLong(33, value.getRouteId());
        }
        if (value.getRouteIndex() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindLong(34, value.getRouteIndex());
        }
        if (value.getRouteMileage() == null) {
          stmt.bindNull(35);
        } else {
          // r_mileage is the only nullable floating column. It is bound with bindDouble and read
          // back with getDouble, so unlike x and y it keeps full double precision on the round
          // trip.
          stmt.bindDouble(35, value.getRouteMileage());
        }
        if (value.getRouteTime() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindLong(36, value.getRouteTime());
        }
        if (value.getRouteVisitTime() == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindLong(37, value.getRouteVisitTime());
        }
        if (value.getRouteName() == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.getRouteName());
        }
        if (value.getRouteNotifyTime() == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindLong(39, value.getRouteNotifyTime());
        }
        if (value.getRouteReference() == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindString(40, value.getRouteReference());
        }
        // The custom-field map is serialised before binding. Whatever string the converter returns
        // is stored in column 41, and a null result is stored as SQL NULL; readers pass that raw
        // value back to the same converter.
        String _tmp = converter.toJson(value.getCustomFields());
        if (_tmp == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, _tmp);
        }
      }
    };
    // Update adapter used by update(). Its bind() fills slots 1 to 41 exactly as the insert
    // adapter does, and slot 42 feeds the WHERE clause, so any change to the column list has to be
    // made in both adapters and in all four readers.
    this.__updateAdapterOfOrderEntity = new EntityDeletionOrUpdateAdapter<OrderEntity>(__db) {
      @Override
      public String createQuery() {
        // SET _id = ? and WHERE _id = ? are both fed from getOrderId, so the row's id is rewritten
        // to its own value and never changes. With OR REPLACE, if the new values break a unique
        // constraint, SQLite deletes the conflicting rows and finishes the update instead of
        // aborting. An entity whose id matches no row changes nothing, and handle() then reports
        // 0.
        return "UPDATE OR REPLACE `orders` SET `_id` = ?,`name` = ?,`encoded_path` = ?,`flag` = ?,`x` = ?,`y` = ?,`status` = ?,`status_flag` = ?,`status_time` = ?,`files_count` = ?,`tf` = ?,`tt` = ?,`trt` = ?,`r` = ?,`u` = ?,`pw` = ?,`pz` = ?,`paff` = ?,`pcid` = ?,`puic` = ?,`pntf` = ?,`ptags` = ?,`pname` = ?,`pphone` = ?,`pphone2` = ?,`paddress` = ?,`pvolume` = ?,`pcost` = ?,`p_unloading_time` = ?,`p_description` = ?,`p_e` = ?,`p_t` = ?,`r_id` = ?,`r_index` = ?,`r_mileage` = ?,`r_time` = ?,`r_visit_time` = ?,`r_name` = ?,`r_time_to_notify` = ?,`r_r` = ?,`customFields` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OrderEntity value) {
        // Slot 1 is the value for SET _id, and slot 42 at the end repeats the same id for the
        // WHERE clause. For example, an entity with id 17 produces SET _id = 17 ... WHERE _id =
        // 17, which touches only that row.
        stmt.bindLong(1, value.getOrderId());
        if (value.getOrderName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOrderName());
        }
        if (value.getEncodedPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEncodedPath());
        }
        stmt.bindLong(4, value.getFlag());
        // Same binders as the insert adapter, so x and y go through an update with the same
        // float-precision round trip.
        stmt.bindDouble(5, value.getX());
        stmt.bindDouble(6, value.getY());
        stmt.bindLong(7, value.getStatus());
        stmt.bindLong(8, value.getStatusFlag());
        stmt.bindLong(9, value.getStatusTime());
        stmt.bindLong(10, value.getFilesCount());
        if (value.getTimeFrom() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTimeFrom());
        }
        if (value.getTimeTo() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getTimeTo());
        }
        if (value.getTimeRangeText() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getTimeRangeText());
        }
        if (value.getReference() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getReference());
        }
        if (value.getUser() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getUser());
        }
        if (value.getPassword() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getPassword());
        }
        if (value.getPickupZone() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getPickupZone());
        }
        if (value.getPickupAffiliate() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getPickupAffiliate());
        }
        if (value.getPickupClientId() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getPickupClientId());
        }
        if (value.getPickupUic() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getPickupUic());
        }
        if (value.getPickupNotifyTime() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, value.getPickupNotifyTime());
        }
        if (value.getPickupTags() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getPickupTags());
        }
        if (value.getPickupName() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getPickupName());
        }
        if (value.getPickupPhone() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getPickupPhone());
        }
        if (value.getPickupPhone2() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getPickupPhone2());
        }
        if (value.getPickupAddress() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getPickupAddress());
        }
        if (value.getPickupVolume() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getPickupVolume());
        }
        if (value.getPickupCost() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getPickupCost());
        }
        stmt.bindLong(29, value.getPickupUnloadingTime());
        if (value.getPickupDescription() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getPickupDescription());
        }
        if (value.getPickupEndText() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getPickupEndText());
        }
        if (value.getPickupTimeText() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getPickupTimeText());
        }
        if (value.getRouteId() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindLong(33, value.getRouteId());
        }
        if (value.getRouteIndex() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindLong(34, value.getRouteIndex());
        }
        if (value.getRouteMileage() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindDouble(35, value.getRouteMileage());
        }
        if (value.getRouteTime() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindLong(36, value.getRouteTime());
        }
        if (value.getRouteVisitTime() == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindLong(37, value.getRouteVisitTime());
        }
        if (value.getRouteName() == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.getRouteName());
        }
        if (value.getRouteNotifyTime() == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindLong(39, value.getRouteNotifyTime());
        }
        if (value.getRouteReference() == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindString(40, value.getRouteReference());
        }
        // The map is serialised again on every update, so column 41 is always overwritten with the
        // entity's current map and never keeps the previous row's string.
        String _tmp = converter.toJson(value.getCustomFields());
        if (_tmp == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, _tmp);
        }
        // Parameter 42 is the WHERE key. Because it reads the same getter as slot 1, the row that
        // gets updated is the one whose stored _id equals the entity's id.
        stmt.bindLong(42, value.getOrderId());
      }
    };
    // Shared prepared statement that deletes every row. deleteAll borrows it with acquire() and must
    // hand it back with release().
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row in orders is removed; deleteAll discards the
        // count that SQLite reports.
        final String _query = "DELETE FROM orders";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStatusTask = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE orders SET status_flag = ?, status = ? WHERE _id = ? ";
        return _query;
      }
    };
  }

  /**
   * Updates the row matching the entity's id inside a transaction and returns the count the
   * adapter's handle reports, which is 0 when no row has that id.
   */
  @Override
  public int update(final OrderEntity entity) {
    // _total starts at 0 and receives only the adapter's count. With a single entity it ends up as
    // whatever handle() returned for that entity.
    int _total = 0;
    // assertNotSuspendingTransaction() runs before the transaction opens. endTransaction() sits in finally so the transaction is always
    // ended, and it is committed only if setTransactionSuccessful() was reached. An exception in handle therefore rolls the
    // change back.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle() binds the entity through the update adapter's bind(), executes the shared
      // statement and returns how many rows the UPDATE changed. If it throws,
      // setTransactionSuccessful is skipped and the change is rolled back.
      _total +=__updateAdapterOfOrderEntity.handle(entity);
      __db.setTransactionSuccessful();
      // The return sits inside try after setTransactionSuccessful, so the finally block still ends
      // and commits the transaction before the count reaches the caller.
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<OrderEntity> entityList) {
    // Uses the same transaction frame as update. All inserts in one call commit together, so if
    // any entity throws while binding or executing, the rows already written by this call are
    // rolled back as well.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insert(Iterable) binds and executes the one shared statement once per element, in list
      // order. An empty list runs no statement and commits an empty transaction. If _id carries a
      // unique or primary-key constraint, duplicate ids in one list both execute and OR REPLACE
      // leaves the later one; for example, ids [5, 5] with names A then B leave one row named B.
      __insertionAdapterOfOrderEntity.insert(entityList);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction starts and is released in finally after
    // endTransaction(). It is returned even when execution throws, so the next caller can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed, which is dropped here because
      // deleteAll returns nothing; an empty table simply removes zero rows.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public OrderEntity getFirstByStatus(final int orderStatus) {
    // Picks the row with the smallest r_visit_time among those with the requested status. SQLite
    // places NULL first in ascending order, so a matching order with no visit time is returned
    // before any timed one. Among rows with equal visit times, the query does not fix which one
    // comes first.
    final String _sql = "SELECT * FROM orders WHERE status = ?  ORDER BY r_visit_time LIMIT 1";
    // One argument slot is reserved here, and bindLong fills slot 1 with the status.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, orderStatus);
    // Room's guard against issuing this blocking call from inside a suspending transaction. It
    // runs before the cursor is opened, so a violation throws before any query runs.
    __db.assertNotSuspendingTransaction();
    // Passing false skips Room's optional copy of the result into an in-memory cursor, so rows are
    // read straight from the database cursor. The null argument supplies no cancellation signal,
    // so the query cannot be cancelled from outside.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by name because the query is SELECT *, so the physical column order
      // of the table does not matter. A column missing from the table makes getColumnIndexOrThrow
      // throw before any row is read, and finally still closes the cursor.
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfOrderName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfEncodedPath = CursorUtil.getColumnIndexOrThrow(_cursor, "encoded_path");
      final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "flag");
      final int _cursorIndexOfX = CursorUtil.getColumnIndexOrThrow(_cursor, "x");
      final int _cursorIndexOfY = CursorUtil.getColumnIndexOrThrow(_cursor, "y");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfStatusFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "status_flag");
      final int _cursorIndexOfStatusTime = CursorUtil.getColumnIndexOrThrow(_cursor, "status_time");
      final int _cursorIndexOfFilesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "files_count");
      final int _cursorIndexOfTimeFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "tf");
      final int _cursorIndexOfTimeTo = CursorUtil.getColumnIndexOrThrow(_cursor, "tt");
      final int _cursorIndexOfTimeRangeText = CursorUtil.getColumnIndexOrThrow(_cursor, "trt");
      final int _cursorIndexOfReference = CursorUtil.getColumnIndexOrThrow(_cursor, "r");
      final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "u");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "pw");
      final int _cursorIndexOfPickupZone = CursorUtil.getColumnIndexOrThrow(_cursor, "pz");
      final int _cursorIndexOfPickupAffiliate = CursorUtil.getColumnIndexOrThrow(_cursor, "paff");
      final int _cursorIndexOfPickupClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "pcid");
      final int _cursorIndexOfPickupUic = CursorUtil.getColumnIndexOrThrow(_cursor, "puic");
      final int _cursorIndexOfPickupNotifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "pntf");
      final int _cursorIndexOfPickupTags = CursorUtil.getColumnIndexOrThrow(_cursor, "ptags");
      final int _cursorIndexOfPickupName = CursorUtil.getColumnIndexOrThrow(_cursor, "pname");
      final int _cursorIndexOfPickupPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "pphone");
      final int _cursorIndexOfPickupPhone2 = CursorUtil.getColumnIndexOrThrow(_cursor, "pphone2");
      final int _cursorIndexOfPickupAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "paddress");
      final int _cursorIndexOfPickupVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "pvolume");
      final int _cursorIndexOfPickupCost = CursorUtil.getColumnIndexOrThrow(_cursor, "pcost");
      final int _cursorIndexOfPickupUnloadingTime = CursorUtil.getColumnIndexOrThrow(_cursor, "p_unloading_time");
      final int _cursorIndexOfPickupDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "p_description");
      final int _cursorIndexOfPickupEndText = CursorUtil.getColumnIndexOrThrow(_cursor, "p_e");
      final int _cursorIndexOfPickupTimeText = CursorUtil.getColumnIndexOrThrow(_cursor, "p_t");
      final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "r_id");
      final int _cursorIndexOfRouteIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "r_index");
      final int _cursorIndexOfRouteMileage = CursorUtil.getColumnIndexOrThrow(_cursor, "r_mileage");
      final int _cursorIndexOfRouteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "r_time");
      final int _cursorIndexOfRouteVisitTime = CursorUtil.getColumnIndexOrThrow(_cursor, "r_visit_time");
      final int _cursorIndexOfRouteName = CursorUtil.getColumnIndexOrThrow(_cursor, "r_name");
      final int _cursorIndexOfRouteNotifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "r_time_to_notify");
      final int _cursorIndexOfRouteReference = CursorUtil.getColumnIndexOrThrow(_cursor, "r_r");
      final int _cursorIndexOfCustomFields = CursorUtil.getColumnIndexOrThrow(_cursor, "customFields");
      final OrderEntity _result;
      // moveToFirst is false on an empty result, and the method then returns null. Because of
      // LIMIT 1 there is at most one row, so no further cursor movement is needed.
      if (_cursor.moveToFirst()) {
        final long _tmpOrderId;
        // Primitive targets like this long take getLong directly. On Android's SQLite cursor a
        // NULL cell reads as 0, so only the columns with an isNull branch can come back as null.
        _tmpOrderId = _cursor.getLong(_cursorIndexOfOrderId);
        final String _tmpOrderName;
        // getString returns null for a NULL cell, so text columns need no isNull branch and a NULL
        // written by bindNull comes back unchanged as null.
        _tmpOrderName = _cursor.getString(_cursorIndexOfOrderName);
        final String _tmpEncodedPath;
        _tmpEncodedPath = _cursor.getString(_cursorIndexOfEncodedPath);
        final long _tmpFlag;
        _tmpFlag = _cursor.getLong(_cursorIndexOfFlag);
        final float _tmpX;
        _tmpX = _cursor.getFloat(_cursorIndexOfX);
        final float _tmpY;
        _tmpY = _cursor.getFloat(_cursorIndexOfY);
        final int _tmpStatus;
        // status is read with getInt into an int, which narrows the long that bindLong stored;
        // files_count below is treated the same way.
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final long _tmpStatusFlag;
        _tmpStatusFlag = _cursor.getLong(_cursorIndexOfStatusFlag);
        final long _tmpStatusTime;
        _tmpStatusTime = _cursor.getLong(_cursorIndexOfStatusTime);
        final int _tmpFilesCount;
        _tmpFilesCount = _cursor.getInt(_cursorIndexOfFilesCount);
        final String _tmpTimeFrom;
        _tmpTimeFrom = _cursor.getString(_cursorIndexOfTimeFrom);
        final String _tmpTimeTo;
        _tmpTimeTo = _cursor.getString(_cursorIndexOfTimeTo);
        final String _tmpTimeRangeText;
        _tmpTimeRangeText = _cursor.getString(_cursorIndexOfTimeRangeText);
        final String _tmpReference;
        _tmpReference = _cursor.getString(_cursorIndexOfReference);
        final String _tmpUser;
        _tmpUser = _cursor.getString(_cursorIndexOfUser);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        final String _tmpPickupZone;
        _tmpPickupZone = _cursor.getString(_cursorIndexOfPickupZone);
        final String _tmpPickupAffiliate;
        _tmpPickupAffiliate = _cursor.getString(_cursorIndexOfPickupAffiliate);
        final String _tmpPickupClientId;
        _tmpPickupClientId = _cursor.getString(_cursorIndexOfPickupClientId);
        final String _tmpPickupUic;
        _tmpPickupUic = _cursor.getString(_cursorIndexOfPickupUic);
        final Long _tmpPickupNotifyTime;
        // pntf may be NULL, so isNull is checked first and a null Long is passed on. Calling
        // getLong alone would turn NULL into 0 and lose the difference between an unset value and
        // a real zero.
        if (_cursor.isNull(_cursorIndexOfPickupNotifyTime)) {
          _tmpPickupNotifyTime = null;
        } else {
          _tmpPickupNotifyTime = _cursor.getLong(_cursorIndexOfPickupNotifyTime);
        }
        final String _tmpPickupTags;
        _tmpPickupTags = _cursor.getString(_cursorIndexOfPickupTags);
        final String _tmpPickupName;
        _tmpPickupName = _cursor.getString(_cursorIndexOfPickupName);
        final String _tmpPickupPhone;
        _tmpPickupPhone = _cursor.getString(_cursorIndexOfPickupPhone);
        final String _tmpPickupPhone2;
        _tmpPickupPhone2 = _cursor.getString(_cursorIndexOfPickupPhone2);
        final String _tmpPickupAddress;
        _tmpPickupAddress = _cursor.getString(_cursorIndexOfPickupAddress);
        final String _tmpPickupVolume;
        _tmpPickupVolume = _cursor.getString(_cursorIndexOfPickupVolume);
        final String _tmpPickupCost;
        _tmpPickupCost = _cursor.getString(_cursorIndexOfPickupCost);
        final long _tmpPickupUnloadingTime;
        _tmpPickupUnloadingTime = _cursor.getLong(_cursorIndexOfPickupUnloadingTime);
        final String _tmpPickupDescription;
        _tmpPickupDescription = _cursor.getString(_cursorIndexOfPickupDescription);
        final String _tmpPickupEndText;
        _tmpPickupEndText = _cursor.getString(_cursorIndexOfPickupEndText);
        final String _tmpPickupTimeText;
        _tmpPickupTimeText = _cursor.getString(_cursorIndexOfPickupTimeText);
        final Long _tmpRouteId;
        if (_cursor.isNull(_cursorIndexOfRouteId)) {
          _tmpRouteId = null;
        } else {
          _tmpRouteId = _cursor.getLong(_cursorIndexOfRouteId);
        }
        final Long _tmpRouteIndex;
        if (_cursor.isNull(_cursorIndexOfRouteIndex)) {
          _tmpRouteIndex = null;
        } else {
          _tmpRouteIndex = _cursor.getLong(_cursorIndexOfRouteIndex);
        }
        // r_mileage follows the same pattern with a Double. Being the only nullable floating
        // column, it is read with getDouble and so keeps full precision.
        final Double _tmpRouteMileage;
        if (_cursor.isNull(_cursorIndexOfRouteMileage)) {
          _tmpRouteMileage = null;
        } else {
          _tmpRouteMileage = _cursor.getDouble(_cursorIndexOfRouteMileage);
        }
        final Long _tmpRouteTime;
        if (_cursor.isNull(_cursorIndexOfRouteTime)) {
          _tmpRouteTime = null;
        } else {
          _tmpRouteTime = _cursor.getLong(_cursorIndexOfRouteTime);
        }
        final Long _tmpRouteVisitTime;
        if (_cursor.isNull(_cursorIndexOfRouteVisitTime)) {
          _tmpRouteVisitTime = null;
        } else {
          _tmpRouteVisitTime = _cursor.getLong(_cursorIndexOfRouteVisitTime);
        }
        final String _tmpRouteName;
        _tmpRouteName = _cursor.getString(_cursorIndexOfRouteName);
        final Long _tmpRouteNotifyTime;
        if (_cursor.isNull(_cursorIndexOfRouteNotifyTime)) {
          _tmpRouteNotifyTime = null;
        } else {
          _tmpRouteNotifyTime = _cursor.getLong(_cursorIndexOfRouteNotifyTime);
        }
        final String _tmpRouteReference;
        _tmpRouteReference = _cursor.getString(_cursorIndexOfRouteReference);
        final String _tmpCustomFields;
        _tmpCustomFields = _cursor.getString(_cursorIndexOfCustomFields);
        // The raw string, possibly null, goes to the same converter instance that wrote it. What
        // map a NULL or unparseable string turns into is decided by the converter, not here.
        final LinkedHashMap<String, String> _tmpConverterCustomFields = converter.fromJson(_tmpCustomFields);
        // Arguments follow the constructor's parameter order, which here matches the column order
        // of the insert SQL. Two neighbouring values of the same type swapped in this list would
        // still compile and would quietly land in the wrong fields.
        _result = new OrderEntity(_tmpOrderId,_tmpOrderName,_tmpEncodedPath,_tmpFlag,_tmpX,_tmpY,_tmpStatus,_tmpStatusFlag,_tmpStatusTime,_tmpFilesCount,_tmpTimeFrom,_tmpTimeTo,_tmpTimeRangeText,_tmpReference,_tmpUser,_tmpPassword,_tmpPickupZone,_tmpPickupAffiliate,_tmpPickupClientId,_tmpPickupUic,_tmpPickupNotifyTime,_tmpPickupTags,_tmpPickupName,_tmpPickupPhone,_tmpPickupPhone2,_tmpPickupAddress,_tmpPickupVolume,_tmpPickupCost,_tmpPickupUnloadingTime,_tmpPickupDescription,_tmpPickupEndText,_tmpPickupTimeText,_tmpRouteId,_tmpRouteIndex,_tmpRouteMileage,_tmpRouteTime,_tmpRouteVisitTime,_tmpRouteName,_tmpRouteNotifyTime,_tmpRouteReference,_tmpConverterCustomFields);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query object is returned to Room's pool, and both happen
      // on every exit, including a throw from getColumnIndexOrThrow or from the converter.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public OrderEntity getById(final long orderId) {
    // Matches rows by _id and reads only the first row returned. With no match the method returns
    // null, and if more than one row carried the id, the others would be ignored.
    final String _sql = "SELECT * FROM orders WHERE _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The long id fills the single argument slot directly. getFirstByStatus instead binds an int
    // status, which is widened to long.
    _statement.bindLong(_argIndex, orderId);
    __db.assertNotSuspendingTransaction();
    // Same uncopied, non-cancellable cursor as getFirstByStatus; the guard above has already run
    // by this point.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Same name-based lookup as in getFirstByStatus. Each of the 41 names must match a column
      // spelled exactly as in the adapters' SQL, or this line and the ones after it throw.
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfOrderName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfEncodedPath = CursorUtil.getColumnIndexOrThrow(_cursor, "encoded_path");
      final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "flag");
      final int _cursorIndexOfX = CursorUtil.getColumnIndexOrThrow(_cursor, "x");
      final int _cursorIndexOfY = CursorUtil.getColumnIndexOrThrow(_cursor, "y");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfStatusFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "status_flag");
      final int _cursorIndexOfStatusTime = CursorUtil.getColumnIndexOrThrow(_cursor, "status_time");
      final int _cursorIndexOfFilesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "files_count");
      final int _cursorIndexOfTimeFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "tf");
      final int _cursorIndexOfTimeTo = CursorUtil.getColumnIndexOrThrow(_cursor, "tt");
      final int _cursorIndexOfTimeRangeText = CursorUtil.getColumnIndexOrThrow(_cursor, "trt");
      final int _cursorIndexOfReference = CursorUtil.getColumnIndexOrThrow(_cursor, "r");
      final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "u");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "pw");
      final int _cursorIndexOfPickupZone = CursorUtil.getColumnIndexOrThrow(_cursor, "pz");
      final int _cursorIndexOfPickupAffiliate = CursorUtil.getColumnIndexOrThrow(_cursor, "paff");
      final int _cursorIndexOfPickupClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "pcid");
      final int _cursorIndexOfPickupUic = CursorUtil.getColumnIndexOrThrow(_cursor, "puic");
      final int _cursorIndexOfPickupNotifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "pntf");
      final int _cursorIndexOfPickupTags = CursorUtil.getColumnIndexOrThrow(_cursor, "ptags");
      final int _cursorIndexOfPickupName = CursorUtil.getColumnIndexOrThrow(_cursor, "pname");
      final int _cursorIndexOfPickupPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "pphone");
      final int _cursorIndexOfPickupPhone2 = CursorUtil.getColumnIndexOrThrow(_cursor, "pphone2");
      final int _cursorIndexOfPickupAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "paddress");
      final int _cursorIndexOfPickupVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "pvolume");
      final int _cursorIndexOfPickupCost = CursorUtil.getColumnIndexOrThrow(_cursor, "pcost");
      final int _cursorIndexOfPickupUnloadingTime = CursorUtil.getColumnIndexOrThrow(_cursor, "p_unloading_time");
      final int _cursorIndexOfPickupDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "p_description");
      final int _cursorIndexOfPickupEndText = CursorUtil.getColumnIndexOrThrow(_cursor, "p_e");
      final int _cursorIndexOfPickupTimeText = CursorUtil.getColumnIndexOrThrow(_cursor, "p_t");
      final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "r_id");
      final int _cursorIndexOfRouteIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "r_index");
      final int _cursorIndexOfRouteMileage = CursorUtil.getColumnIndexOrThrow(_cursor, "r_mileage");
      final int _cursorIndexOfRouteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "r_time");
      final int _cursorIndexOfRouteVisitTime = CursorUtil.getColumnIndexOrThrow(_cursor, "r_visit_time");
      final int _cursorIndexOfRouteName = CursorUtil.getColumnIndexOrThrow(_cursor, "r_name");
      final int _cursorIndexOfRouteNotifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "r_time_to_notify");
      final int _cursorIndexOfRouteReference = CursorUtil.getColumnIndexOrThrow(_cursor, "r_r");
      final int _cursorIndexOfCustomFields = CursorUtil.getColumnIndexOrThrow(_cursor, "customFields");
      final OrderEntity _result;
      // An empty result yields null, so a caller that asks for an id that was never inserted, or
      // was removed by deleteAll, gets null rather than an exception.
      if (_cursor.moveToFirst()) {
        final long _tmpOrderId;
        _tmpOrderId = _cursor.getLong(_cursorIndexOfOrderId);
        final String _tmpOrderName;
        _tmpOrderName = _cursor.getString(_cursorIndexOfOrderName);
        final String _tmpEncodedPath;
        _tmpEncodedPath = _cursor.getString(_cursorIndexOfEncodedPath);
        final long _tmpFlag;
        _tmpFlag = _cursor.getLong(_cursorIndexOfFlag);
        final float _tmpX;
        _tmpX = _cursor.getFloat(_cursorIndexOfX);
        final float _tmpY;
        _tmpY = _cursor.getFloat(_cursorIndexOfY);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final long _tmpStatusFlag;
        _tmpStatusFlag = _cursor.getLong(_cursorIndexOfStatusFlag);
        final long _tmpStatusTime;
        _tmpStatusTime = _cursor.getLong(_cursorIndexOfStatusTime);
        final int _tmpFilesCount;
        _tmpFilesCount = _cursor.getInt(_cursorIndexOfFilesCount);
        final String _tmpTimeFrom;
        _tmpTimeFrom = _cursor.getString(_cursorIndexOfTimeFrom);
        final String _tmpTimeTo;
        _tmpTimeTo = _cursor.getString(_cursorIndexOfTimeTo);
        final String _tmpTimeRangeText;
        _tmpTimeRangeText = _cursor.getString(_cursorIndexOfTimeRangeText);
        final String _tmpReference;
        _tmpReference = _cursor.getString(_cursorIndexOfReference);
        final String _tmpUser;
        _tmpUser = _cursor.getString(_cursorIndexOfUser);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        final String _tmpPickupZone;
        _tmpPickupZone = _cursor.getString(_cursorIndexOfPickupZone);
        final String _tmpPickupAffiliate;
        _tmpPickupAffiliate = _cursor.getString(_cursorIndexOfPickupAffiliate);
        final String _tmpPickupClientId;
        _tmpPickupClientId = _cursor.getString(_cursorIndexOfPickupClientId);
        final String _tmpPickupUic;
        _tmpPickupUic = _cursor.getString(_cursorIndexOfPickupUic);
        final Long _tmpPickupNotifyTime;
        // Every nullable numeric column in this block uses the isNull test. These reads mirror the
        // bindNull branches in bind(), which keeps null values null across a write and a read.
        if (_cursor.isNull(_cursorIndexOfPickupNotifyTime)) {
          _tmpPickupNotifyTime = null;
        } else {
          _tmpPickupNotifyTime = _cursor.getLong(_cursorIndexOfPickupNotifyTime);
        }
        final String _tmpPickupTags;
        _tmpPickupTags = _cursor.getString(_cursorIndexOfPickupTags);
        final String _tmpPickupName;
        _tmpPickupName = _cursor.getString(_cursorIndexOfPickupName);
        final String _tmpPickupPhone;
        _tmpPickupPhone = _cursor.getString(_cursorIndexOfPickupPhone);
        final String _tmpPickupPhone2;
        _tmpPickupPhone2 = _cursor.getString(_cursorIndexOfPickupPhone2);
        final String _tmpPickupAddress;
        _tmpPickupAddress = _cursor.getString(_cursorIndexOfPickupAddress);
        final String _tmpPickupVolume;
        _tmpPickupVolume = _cursor.getString(_cursorIndexOfPickupVolume);
        final String _tmpPickupCost;
        _tmpPickupCost = _cursor.getString(_cursorIndexOfPickupCost);
        final long _tmpPickupUnloadingTime;
        _tmpPickupUnloadingTime = _cursor.getLong(_cursorIndexOfPickupUnloadingTime);
        final String _tmpPickupDescription;
        _tmpPickupDescription = _cursor.getString(_cursorIndexOfPickupDescription);
        final String _tmpPickupEndText;
        _tmpPickupEndText = _cursor.getString(_cursorIndexOfPickupEndText);
        final String _tmpPickupTimeText;
        _tmpPickupTimeText = _cursor.getString(_cursorIndexOfPickupTimeText);
        final Long _tmpRouteId;
        if (_cursor.isNull(_cursorIndexOfRouteId)) {
          _tmpRouteId = null;
        } else {
          _tmpRouteId = _cursor.getLong(_cursorIndexOfRouteId);
        }
        final Long _tmpRouteIndex;
        if (_cursor.isNull(_cursorIndexOfRouteIndex)) {
          _tmpRouteIndex = null;
        } else {
          _tmpRouteIndex = _cursor.getLong(_cursorIndexOfRouteIndex);
        }
        final Double _tmpRouteMileage;
        if (_cursor.isNull(_cursorIndexOfRouteMileage)) {
          _tmpRouteMileage = null;
        } else {
          _tmpRouteMileage = _cursor.getDouble(_cursorIndexOfRouteMileage);
        }
        final Long _tmpRouteTime;
        if (_cursor.isNull(_cursorIndexOfRouteTime)) {
          _tmpRouteTime = null;
        } else {
          _tmpRouteTime = _cursor.getLong(_cursorIndexOfRouteTime);
        }
        final Long _tmpRouteVisitTime;
        if (_cursor.isNull(_cursorIndexOfRouteVisitTime)) {
          _tmpRouteVisitTime = null;
        } else {
          _tmpRouteVisitTime = _cursor.getLong(_cursorIndexOfRouteVisitTime);
        }
        final String _tmpRouteName;
        _tmpRouteName = _cursor.getString(_cursorIndexOfRouteName);
        final Long _tmpRouteNotifyTime;
        if (_cursor.isNull(_cursorIndexOfRouteNotifyTime)) {
          _tmpRouteNotifyTime = null;
        } else {
          _tmpRouteNotifyTime = _cursor.getLong(_cursorIndexOfRouteNotifyTime);
        }
        final String _tmpRouteReference;
        _tmpRouteReference = _cursor.getString(_cursorIndexOfRouteReference);
        final String _tmpCustomFields;
        _tmpCustomFields = _cursor.getString(_cursorIndexOfCustomFields);
        // The custom fields are parsed last, after all the plain columns, and the resulting map
        // becomes the final constructor argument.
        final LinkedHashMap<String, String> _tmpConverterCustomFields = converter.fromJson(_tmpCustomFields);
        _result = new OrderEntity(_tmpOrderId,_tmpOrderName,_tmpEncodedPath,_tmpFlag,_tmpX,_tmpY,_tmpStatus,_tmpStatusFlag,_tmpStatusTime,_tmpFilesCount,_tmpTimeFrom,_tmpTimeTo,_tmpTimeRangeText,_tmpReference,_tmpUser,_tmpPassword,_tmpPickupZone,_tmpPickupAffiliate,_tmpPickupClientId,_tmpPickupUic,_tmpPickupNotifyTime,_tmpPickupTags,_tmpPickupName,_tmpPickupPhone,_tmpPickupPhone2,_tmpPickupAddress,_tmpPickupVolume,_tmpPickupCost,_tmpPickupUnloadingTime,_tmpPickupDescription,_tmpPickupEndText,_tmpPickupTimeText,_tmpRouteId,_tmpRouteIndex,_tmpRouteMileage,_tmpRouteTime,_tmpRouteVisitTime,_tmpRouteName,_tmpRouteNotifyTime,_tmpRouteReference,_tmpConverterCustomFields);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing and releasing here runs whether the method returns an entity, returns null or
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OrderEntity> getAllByVisitTime() {
    // GROUP BY _id folds rows that share an _id into one group, and MIN(r_visit_time) orders the
    // groups by their earliest visit time. When each _id is on one row, this is simply every row
    // in ascending r_visit_time order, with NULL visit times first. Rows with equal visit times
    // have no defined order between them.
    final String _sql = "SELECT * FROM orders GROUP BY _id ORDER BY MIN(r_visit_time)";
    // The SQL has no placeholders, so the query is acquired with zero argument slots and nothing
    // is bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Same uncopied cursor with no cancellation signal as in the single-row readers.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved once per call, before the loop, so the work done for each row is only
      // the typed reads.
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfOrderName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfEncodedPath = CursorUtil.getColumnIndexOrThrow(_cursor, "encoded_path");
      final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "flag");
      final int _cursorIndexOfX = CursorUtil.getColumnIndexOrThrow(_cursor, "x");
      final int _cursorIndexOfY = CursorUtil.getColumnIndexOrThrow(_cursor, "y");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfStatusFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "status_flag");
      final int _cursorIndexOfStatusTime = CursorUtil.getColumnIndexOrThrow(_cursor, "status_time");
      final int _cursorIndexOfFilesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "files_count");
      final int _cursorIndexOfTimeFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "tf");
      final int _cursorIndexOfTimeTo = CursorUtil.getColumnIndexOrThrow(_cursor, "tt");
      final int _cursorIndexOfTimeRangeText = CursorUtil.getColumnIndexOrThrow(_cursor, "trt");
      final int _cursorIndexOfReference = CursorUtil.getColumnIndexOrThrow(_cursor, "r");
      final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "u");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "pw");
      final int _cursorIndexOfPickupZone = CursorUtil.getColumnIndexOrThrow(_cursor, "pz");
      final int _cursorIndexOfPickupAffiliate = CursorUtil.getColumnIndexOrThrow(_cursor, "paff");
      final int _cursorIndexOfPickupClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "pcid");
      final int _cursorIndexOfPickupUic = CursorUtil.getColumnIndexOrThrow(_cursor, "puic");
      final int _cursorIndexOfPickupNotifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "pntf");
      final int _cursorIndexOfPickupTags = CursorUtil.getColumnIndexOrThrow(_cursor, "ptags");
      final int _cursorIndexOfPickupName = CursorUtil.getColumnIndexOrThrow(_cursor, "pname");
      final int _cursorIndexOfPickupPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "pphone");
      final int _cursorIndexOfPickupPhone2 = CursorUtil.getColumnIndexOrThrow(_cursor, "pphone2");
      final int _cursorIndexOfPickupAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "paddress");
      final int _cursorIndexOfPickupVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "pvolume");
      final int _cursorIndexOfPickupCost = CursorUtil.getColumnIndexOrThrow(_cursor, "pcost");
      final int _cursorIndexOfPickupUnloadingTime = CursorUtil.getColumnIndexOrThrow(_cursor, "p_unloading_time");
      final int _cursorIndexOfPickupDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "p_description");
      final int _cursorIndexOfPickupEndText = CursorUtil.getColumnIndexOrThrow(_cursor, "p_e");
      final int _cursorIndexOfPickupTimeText = CursorUtil.getColumnIndexOrThrow(_cursor, "p_t");
      final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "r_id");
      final int _cursorIndexOfRouteIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "r_index");
      final int _cursorIndexOfRouteMileage = CursorUtil.getColumnIndexOrThrow(_cursor, "r_mileage");
      final int _cursorIndexOfRouteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "r_time");
      final int _cursorIndexOfRouteVisitTime = CursorUtil.getColumnIndexOrThrow(_cursor, "r_visit_time");
      final int _cursorIndexOfRouteName = CursorUtil.getColumnIndexOrThrow(_cursor, "r_name");
      final int _cursorIndexOfRouteNotifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "r_time_to_notify");
      final int _cursorIndexOfRouteReference = CursorUtil.getColumnIndexOrThrow(_cursor, "r_r");
      final int _cursorIndexOfCustomFields = CursorUtil.getColumnIndexOrThrow(_cursor, "customFields");
      // The list is sized to the cursor's row count so it need not grow while rows are added. An
      // empty table gives an empty list, never null.
      final List<OrderEntity> _result = new ArrayList<OrderEntity>(_cursor.getCount());
      // moveToNext starts from before the first row, so the loop visits each row once, in the
      // query's order, and stops when the cursor runs out.
      while(_cursor.moveToNext()) {
        final OrderEntity _item;
        final long _tmpOrderId;
        _tmpOrderId = _cursor.getLong(_cursorIndexOfOrderId);
        final String _tmpOrderName;
        _tmpOrderName = _cursor.getString(_cursorIndexOfOrderName);
        final String _tmpEncodedPath;
        _tmpEncodedPath = _cursor.getString(_cursorIndexOfEncodedPath);
        final long _tmpFlag;
        _tmpFlag = _cursor.getLong(_cursorIndexOfFlag);
        final float _tmpX;
        _tmpX = _cursor.getFloat(_cursorIndexOfX);
        final float _tmpY;
        _tmpY = _cursor.getFloat(_cursorIndexOfY);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final long _tmpStatusFlag;
        _tmpStatusFlag = _cursor.getLong(_cursorIndexOfStatusFlag);
        final long _tmpStatusTime;
        _tmpStatusTime = _cursor.getLong(_cursorIndexOfStatusTime);
        final int _tmpFilesCount;
        _tmpFilesCount = _cursor.getInt(_cursorIndexOfFilesCount);
        final String _tmpTimeFrom;
        _tmpTimeFrom = _cursor.getString(_cursorIndexOfTimeFrom);
        final String _tmpTimeTo;
        _tmpTimeTo = _cursor.getString(_cursorIndexOfTimeTo);
        final String _tmpTimeRangeText;
        _tmpTimeRangeText = _cursor.getString(_cursorIndexOfTimeRangeText);
        final String _tmpReference;
        _tmpReference = _cursor.getString(_cursorIndexOfReference);
        final String _tmpUser;
        _tmpUser = _cursor.getString(_cursorIndexOfUser);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        final String _tmpPickupZone;
        _tmpPickupZone = _cursor.getString(_cursorIndexOfPickupZone);
        final String _tmpPickupAffiliate;
        _tmpPickupAffiliate = _cursor.getString(_cursorIndexOfPickupAffiliate);
        final String _tmpPickupClientId;
        _tmpPickupClientId = _cursor.getString(_cursorIndexOfPickupClientId);
        final String _tmpPickupUic;
        _tmpPickupUic = _cursor.getString(_cursorIndexOfPickupUic);
        final Long _tmpPickupNotifyTime;
        // Same null-preserving read as in the single-row readers; without it an unset notify time
        // would come back as 0.
        if (_cursor.isNull(_cursorIndexOfPickupNotifyTime)) {
          _tmpPickupNotifyTime = null;
        } else {
          _tmpPickupNotifyTime = _cursor.getLong(_cursorIndexOfPickupNotifyTime);
        }
        final String _tmpPickupTags;
        _tmpPickupTags = _cursor.getString(_cursorIndexOfPickupTags);
        final String _tmpPickupName;
        _tmpPickupName = _cursor.getString(_cursorIndexOfPickupName);
        final String _tmpPickupPhone;
        _tmpPickupPhone = _cursor.getString(_cursorIndexOfPickupPhone);
        final String _tmpPickupPhone2;
        _tmpPickupPhone2 = _cursor.getString(_cursorIndexOfPickupPhone2);
        final String _tmpPickupAddress;
        _tmpPickupAddress = _cursor.getString(_cursorIndexOfPickupAddress);
        final String _tmpPickupVolume;
        _tmpPickupVolume = _cursor.getString(_cursorIndexOfPickupVolume);
        final String _tmpPickupCost;
        _tmpPickupCost = _cursor.getString(_cursorIndexOfPickupCost);
        // These local names drop the Pickup prefix used in the single-row readers, but they read
        // the same p_ columns and fill the same constructor positions.
        final long _tmpUnloadingTime;
        _tmpUnloadingTime = _cursor.getLong(_cursorIndexOfPickupUnloadingTime);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfPickupDescription);
        final String _tmpEndText;
        _tmpEndText = _cursor.getString(_cursorIndexOfPickupEndText);
        final String _tmpTimeText;
        _tmpTimeText = _cursor.getString(_cursorIndexOfPickupTimeText);
        final Long _tmpRouteId;
        if (_cursor.isNull(_cursorIndexOfRouteId)) {
          _tmpRouteId = null;
        } else {
          _tmpRouteId = _cursor.getLong(_cursorIndexOfRouteId);
        }
        final Long _tmpRouteIndex;
        if (_cursor.isNull(_cursorIndexOfRouteIndex)) {
          _tmpRouteIndex = null;
        } else {
          _tmpRouteIndex = _cursor.getLong(_cursorIndexOfRouteIndex);
        }
        final Double _tmpRouteMileage;
        if (_cursor.isNull(_cursorIndexOfRouteMileage)) {
          _tmpRouteMileage = null;
        } else {
          _tmpRouteMileage = _cursor.getDouble(_cursorIndexOfRouteMileage);
        }
        final Long _tmpRouteTime;
        if (_cursor.isNull(_cursorIndexOfRouteTime)) {
          _tmpRouteTime = null;
        } else {
          _tmpRouteTime = _cursor.getLong(_cursorIndexOfRouteTime);
        }
        final Long _tmpRouteVisitTime;
        if (_cursor.isNull(_cursorIndexOfRouteVisitTime)) {
          _tmpRouteVisitTime = null;
        } else {
          _tmpRouteVisitTime = _cursor.getLong(_cursorIndexOfRouteVisitTime);
        }
        final String _tmpRouteName;
        _tmpRouteName = _cursor.getString(_cursorIndexOfRouteName);
        final Long _tmpRouteNotifyTime;
        if (_cursor.isNull(_cursorIndexOfRouteNotifyTime)) {
          _tmpRouteNotifyTime = null;
        } else {
          _tmpRouteNotifyTime = _cursor.getLong(_cursorIndexOfRouteNotifyTime);
        }
        final String _tmpRouteReference;
        _tmpRouteReference = _cursor.getString(_cursorIndexOfRouteReference);
        final String _tmpCustomFields;
        _tmpCustomFields = _cursor.getString(_cursorIndexOfCustomFields);
        // The converter is called once per row, so a result of n rows parses n strings. Its result
        // for a NULL cell is whatever fromJson returns for null.
        final LinkedHashMap<String, String> _tmpConverterCustomFields = converter.fromJson(_tmpCustomFields);
        // Same argument order as in the single-row readers; _tmpUnloadingTime through _tmpTimeText
        // fill constructor positions 29 to 32, where the Pickup-prefixed locals go elsewhere.
        _item = new OrderEntity(_tmpOrderId,_tmpOrderName,_tmpEncodedPath,_tmpFlag,_tmpX,_tmpY,_tmpStatus,_tmpStatusFlag,_tmpStatusTime,_tmpFilesCount,_tmpTimeFrom,_tmpTimeTo,_tmpTimeRangeText,_tmpReference,_tmpUser,_tmpPassword,_tmpPickupZone,_tmpPickupAffiliate,_tmpPickupClientId,_tmpPickupUic,_tmpPickupNotifyTime,_tmpPickupTags,_tmpPickupName,_tmpPickupPhone,_tmpPickupPhone2,_tmpPickupAddress,_tmpPickupVolume,_tmpPickupCost,_tmpUnloadingTime,_tmpDescription,_tmpEndText,
            _tmpTimeText,_tmpRouteId,_tmpRouteIndex,_tmpRouteMileage,_tmpRouteTime,_tmpRouteVisitTime,_tmpRouteName,_tmpRouteNotifyTime,_tmpRouteReference,_tmpConverterCustomFields);
        // Rows are appended in cursor order, so the list keeps the SQL ordering by earliest visit
        // time.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released on every exit, including a throw
      // part-way through the loop, in which case the partly built list is discarded.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OrderEntity> getAllByRouteIndex() {
    // Orders rows by r_index ascending with no tie-breaker. Rows with a NULL r_index come first,
    // so indexes [2, NULL, 0] come back as NULL, 0, 2, and rows sharing an index appear in an
    // order the query does not fix. Unlike getAllByVisitTime there is no GROUP BY, so every stored
    // row is returned.
    final String _sql = "SELECT * FROM orders ORDER BY r_index";
    // No placeholders, so the query is acquired with zero slots and binding is skipped.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Same blocking-call guard as in the other readers; it runs before the cursor opens.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Lookup by name, identical to getAllByVisitTime, so the two list readers differ only in
      // their SQL and share the row-mapping logic line for line.
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfOrderName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfEncodedPath = CursorUtil.getColumnIndexOrThrow(_cursor, "encoded_path");
      final int _cursorIndexOfFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "flag");
      final int _cursorIndexOfX = CursorUtil.getColumnIndexOrThrow(_cursor, "x");
      final int _cursorIndexOfY = CursorUtil.getColumnIndexOrThrow(_cursor, "y");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfStatusFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "status_flag");
      final int _cursorIndexOfStatusTime = CursorUtil.getColumnIndexOrThrow(_cursor, "status_time");
      final int _cursorIndexOfFilesCount = CursorUtil.getColumnIndexOrThrow(_cursor, "files_count");
      final int _cursorIndexOfTimeFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "tf");
      final int _cursorIndexOfTimeTo = CursorUtil.getColumnIndexOrThrow(_cursor, "tt");
      final int _cursorIndexOfTimeRangeText = CursorUtil.getColumnIndexOrThrow(_cursor, "trt");
      final int _cursorIndexOfReference = CursorUtil.getColumnIndexOrThrow(_cursor, "r");
      final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "u");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "pw");
      final int _cursorIndexOfPickupZone = CursorUtil.getColumnIndexOrThrow(_cursor, "pz");
      final int _cursorIndexOfPickupAffiliate = CursorUtil.getColumnIndexOrThrow(_cursor, "paff");
      final int _cursorIndexOfPickupClientId = CursorUtil.getColumnIndexOrThrow(_cursor, "pcid");
      final int _cursorIndexOfPickupUic = CursorUtil.getColumnIndexOrThrow(_cursor, "puic");
      final int _cursorIndexOfPickupNotifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "pntf");
      final int _cursorIndexOfPickupTags = CursorUtil.getColumnIndexOrThrow(_cursor, "ptags");
      final int _cursorIndexOfPickupName = CursorUtil.getColumnIndexOrThrow(_cursor, "pname");
      final int _cursorIndexOfPickupPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "pphone");
      final int _cursorIndexOfPickupPhone2 = CursorUtil.getColumnIndexOrThrow(_cursor, "pphone2");
      final int _cursorIndexOfPickupAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "paddress");
      final int _cursorIndexOfPickupVolume = CursorUtil.getColumnIndexOrThrow(_cursor, "pvolume");
      final int _cursorIndexOfPickupCost = CursorUtil.getColumnIndexOrThrow(_cursor, "pcost");
      final int _cursorIndexOfPickupUnloadingTime = CursorUtil.getColumnIndexOrThrow(_cursor, "p_unloading_time");
      final int _cursorIndexOfPickupDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "p_description");
      final int _cursorIndexOfPickupEndText = CursorUtil.getColumnIndexOrThrow(_cursor, "p_e");
      final int _cursorIndexOfPickupTimeText = CursorUtil.getColumnIndexOrThrow(_cursor, "p_t");
      final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "r_id");
      final int _cursorIndexOfRouteIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "r_index");
      final int _cursorIndexOfRouteMileage = CursorUtil.getColumnIndexOrThrow(_cursor, "r_mileage");
      final int _cursorIndexOfRouteTime = CursorUtil.getColumnIndexOrThrow(_cursor, "r_time");
      final int _cursorIndexOfRouteVisitTime = CursorUtil.getColumnIndexOrThrow(_cursor, "r_visit_time");
      final int _cursorIndexOfRouteName = CursorUtil.getColumnIndexOrThrow(_cursor, "r_name");
      final int _cursorIndexOfRouteNotifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "r_time_to_notify");
      final int _cursorIndexOfRouteReference = CursorUtil.getColumnIndexOrThrow(_cursor, "r_r");
      final int _cursorIndexOfCustomFields = CursorUtil.getColumnIndexOrThrow(_cursor, "customFields");
      // Presized from the row count; an empty table returns an empty list.
      final List<OrderEntity> _result = new ArrayList<OrderEntity>(_cursor.getCount());
      // One pass over the cursor in r_index order; each iteration reads all 41 columns of the
      // current row.
      while(_cursor.moveToNext()) {
        final OrderEntity _item;
        final long _tmpOrderId;
        _tmpOrderId = _cursor.getLong(_cursorIndexOfOrderId);
        final String _tmpOrderName;
        _tmpOrderName = _cursor.getString(_cursorIndexOfOrderName);
        final String _tmpEncodedPath;
        _tmpEncodedPath = _cursor.getString(_cursorIndexOfEncodedPath);
        final long _tmpFlag;
        _tmpFlag = _cursor.getLong(_cursorIndexOfFlag);
        final float _tmpX;
        _tmpX = _cursor.getFloat(_cursorIndexOfX);
        final float _tmpY;
        _tmpY = _cursor.getFloat(_cursorIndexOfY);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final long _tmpStatusFlag;
        _tmpStatusFlag = _cursor.getLong(_cursorIndexOfStatusFlag);
        final long _tmpStatusTime;
        _tmpStatusTime = _cursor.getLong(_cursorIndexOfStatusTime);
        final int _tmpFilesCount;
        _tmpFilesCount = _cursor.getInt(_cursorIndexOfFilesCount);
        final String _tmpTimeFrom;
        _tmpTimeFrom = _cursor.getString(_cursorIndexOfTimeFrom);
        final String _tmpTimeTo;
        _tmpTimeTo = _cursor.getString(_cursorIndexOfTimeTo);
        final String _tmpTimeRangeText;
        _tmpTimeRangeText = _cursor.getString(_cursorIndexOfTimeRangeText);
        final String _tmpReference;
        _tmpReference = _cursor.getString(_cursorIndexOfReference);
        final String _tmpUser;
        _tmpUser = _cursor.getString(_cursorIndexOfUser);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        final String _tmpPickupZone;
        _tmpPickupZone = _cursor.getString(_cursorIndexOfPickupZone);
        final String _tmpPickupAffiliate;
        _tmpPickupAffiliate = _cursor.getString(_cursorIndexOfPickupAffiliate);
        final String _tmpPickupClientId;
        _tmpPickupClientId = _cursor.getString(_cursorIndexOfPickupClientId);
        final String _tmpPickupUic;
        _tmpPickupUic = _cursor.getString(_cursorIndexOfPickupUic);
        final Long _tmpPickupNotifyTime;
        if (_cursor.isNull(_cursorIndexOfPickupNotifyTime)) {
          _tmpPickupNotifyTime = null;
        } else {
          _tmpPickupNotifyTime = _cursor.getLong(_cursorIndexOfPickupNotifyTime);
        }
        final String _tmpPickupTags;
        _tmpPickupTags = _cursor.getString(_cursorIndexOfPickupTags);
        final String _tmpPickupName;
        _tmpPickupName = _cursor.getString(_cursorIndexOfPickupName);
        final String _tmpPickupPhone;
        _tmpPickupPhone = _cursor.getString(_cursorIndexOfPickupPhone);
        final String _tmpPickupPhone2;
        _tmpPickupPhone2 = _cursor.getString(_cursorIndexOfPickupPhone2);
        final String _tmpPickupAddress;
        _tmpPickupAddress = _cursor.getString(_cursorIndexOfPickupAddress);
        final String _tmpPickupVolume;
        _tmpPickupVolume = _cursor.getString(_cursorIndexOfPickupVolume);
        final String _tmpPickupCost;
        _tmpPickupCost = _cursor.getString(_cursorIndexOfPickupCost);
        // Unprefixed local names again, reading p_unloading_time through p_t into the same
        // positions as in the other readers.
        final long _tmpUnloadingTime;
        _tmpUnloadingTime = _cursor.getLong(_cursorIndexOfPickupUnloadingTime);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfPickupDescription);
        final String _tmpEndText;
        _tmpEndText = _cursor.getString(_cursorIndexOfPickupEndText);
        final String _tmpTimeText;
        _tmpTimeText = _cursor.getString(_cursorIndexOfPickupTimeText);
        final Long _tmpRouteId;
        if (_cursor.isNull(_cursorIndexOfRouteId)) {
          _tmpRouteId = null;
        } else {
          _tmpRouteId = _cursor.getLong(_cursorIndexOfRouteId);
        }
        // r_index is read with an isNull test, so a NULL index, which sorts first in this query,
        // reaches OrderEntity as null rather than as 0.
        final Long _tmpRouteIndex;
        if (_cursor.isNull(_cursorIndexOfRouteIndex)) {
          _tmpRouteIndex = null;
        } else {
          _tmpRouteIndex = _cursor.getLong(_cursorIndexOfRouteIndex);
        }
        final Double _tmpRouteMileage;
        if (_cursor.isNull(_cursorIndexOfRouteMileage)) {
          _tmpRouteMileage = null;
        } else {
          _tmpRouteMileage = _cursor.getDouble(_cursorIndexOfRouteMileage);
        }
        final Long _tmpRouteTime;
        if (_cursor.isNull(_cursorIndexOfRouteTime)) {
          _tmpRouteTime = null;
        } else {
          _tmpRouteTime = _cursor.getLong(_cursorIndexOfRouteTime);
        }
        final Long _tmpRouteVisitTime;
        if (_cursor.isNull(_cursorIndexOfRouteVisitTime)) {
          _tmpRouteVisitTime = null;
        } else {
          _tmpRouteVisitTime = _cursor.getLong(_cursorIndexOfRouteVisitTime);
        }
        final String _tmpRouteName;
        _tmpRouteName = _cursor.getString(_cursorIndexOfRouteName);
        final Long _tmpRouteNotifyTime;
        if (_cursor.isNull(_cursorIndexOfRouteNotifyTime)) {
          _tmpRouteNotifyTime = null;
        } else {
          _tmpRouteNotifyTime = _cursor.getLong(_cursorIndexOfRouteNotifyTime);
        }
        final String _tmpRouteReference;
        _tmpRouteReference = _cursor.getString(_cursorIndexOfRouteReference);
        final String _tmpCustomFields;
        _tmpCustomFields = _cursor.getString(_cursorIndexOfCustomFields);
        // Parsing happens once per row through the shared converter instance, which is the same
        // one the adapters used to write the string.
        final LinkedHashMap<String, String> _tmpConverterCustomFields = converter.fromJson(_tmpCustomFields);
        // Argument order matches the other three readers; a change to the OrderEntity constructor
        // has to be applied in all four places.
        _item = new OrderEntity(_tmpOrderId,_tmpOrderName,_tmpEncodedPath,_tmpFlag,_tmpX,_tmpY,_tmpStatus,_tmpStatusFlag,_tmpStatusTime,_tmpFilesCount,_tmpTimeFrom,_tmpTimeTo,_tmpTimeRangeText,_tmpReference,_tmpUser,_tmpPassword,_tmpPickupZone,_tmpPickupAffiliate,_tmpPickupClientId,_tmpPickupUic,_tmpPickupNotifyTime,_tmpPickupTags,_tmpPickupName,_tmpPickupPhone,_tmpPickupPhone2,_tmpPickupAddress,_tmpPickupVolume,_tmpPickupCost,_tmpUnloadingTime,_tmpDescription,_tmpEndText,
            _tmpTimeText,_tmpRouteId,_tmpRouteIndex,_tmpRouteMileage,_tmpRouteTime,_tmpRouteVisitTime,_tmpRouteName,_tmpRouteNotifyTime,_tmpRouteReference,_tmpConverterCustomFields);
        // Appending in cursor order keeps the r_index ordering of the SQL in the returned list.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Resources are freed on every exit path: the cursor is closed, then the pooled query is
      // released.
      _cursor.close();
      _statement.release();
    }
  }
}
