/*
 * Keeps the app's local data in two SQLite stores behind one process-wide instance. A plain
 * database from OrderDatabaseHelper holds messages, queued requests, the unit tracker, unit JSON
 * and local files, while a Room AppDatabase holds orders. Most write methods are synchronized on
 * the instance, so an update-then-insert pair cannot interleave with another such write; most
 * reads are not synchronized. Orders are grouped by route in two calls: getRoutesWithEmptyOrders
 * builds a map keyed by route id, and fillOrders then appends each order to its route's list.
 * Queued requests are told apart by the full request class name stored in class_name.
 */
package com.jalberix.ordermanagement.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import androidx.room.Room;

import com.jalberix.ordermanagement.OrderStatus;
import com.jalberix.ordermanagement.model.LoginStateInfo;
import com.jalberix.ordermanagement.model.Message;
import com.jalberix.ordermanagement.model.order.Order;
import com.jalberix.ordermanagement.model.order.OrderConverter;
import com.jalberix.ordermanagement.transport.request.SendMessageRequest;
import com.jalberix.ordermanagement.transport.request.UpdateOrderFileRequest;
import com.jalberix.ordermanagement.transport.request.UpdateOrderRequest;
import com.jalberix.ordermanagement.transport.task.BatchRequest;
import com.jalberix.ordermanagement.transport.task.RequestTask;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class OrderStorage {

    /**
     * A single worker thread shared with callers, so tasks handed to it run one at a time in the
     * order they were submitted.
     */
    public static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Created once by getInstance and kept for the life of the process.
     */
    private static OrderStorage instance;

    private SQLiteDatabase database;
    private AppDatabase appDatabase;

    private OrderStorage(final Context context) {
        // Opened for writing once in the constructor and kept open; every raw table query below
        // goes through this connection.
        database =  new OrderDatabaseHelper(context).getWritableDatabase();
        // Room may run queries on the main thread here. A schema version change with no migration
        // drops and recreates the orders and routes tables, losing their rows.
        appDatabase = Room.databaseBuilder(context, AppDatabase.class,
                "orders.db").allowMainThreadQueries().fallbackToDestructiveMigration().build();
    }

    public static synchronized OrderStorage getInstance(final Context context) {
        if (instance == null) {
            // Keeping the application context rather than the caller's stops a short-lived
            // context, such as an activity, from being held by the singleton.
            instance = new OrderStorage(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Maps a SQLite rowid returned by insert to the row's _id; returns -1 if the message was not
     * stored as offline or the insert failed (-1).
     */
    private long lookupMessageRowId(long rowId, boolean isOffline) {
        long result = -1;

        if (isOffline && rowId != -1) {

            // Read the message id of the row that was just inserted
            String condition = String.format("rowid = %d", rowId);

            String[] columns = {"_id"};
            // Looks the row up by the rowid that insert returned, so the _id read back belongs to
            // that row; if no row matches, the result stays -1.
            Cursor dbCursor = database.query("messages", columns, condition, null, null, null, null);

            if (dbCursor.moveToFirst()) {
                result = dbCursor.getLong(0);
            }

            dbCursor.close();
        }

        return result;
    }

    public boolean hasRequests() {
        try {
            // The _id DESC LIMIT 1 ordering means at most one row is read. A missing table or any
            // other failure reports false instead of throwing.
            Cursor dataBaseCursor = database.query("request_json", new String[]{"_id"},
                    null, null, null, null, "_id DESC LIMIT 1");
            boolean hasNextRow = dataBaseCursor.moveToFirst();
            dataBaseCursor.close();
            return hasNextRow;
        } catch (Exception e) {
            return false;
        }
    }

    public void fillOrders(Map<Long, List<Order>> ordersByRoute) {
        try {
            // Orders come in the order the DAO query returns them, and each route's list keeps
            // that order.
            List<OrderEntity> entities = appDatabase.getOrderDao().getAllByRouteIndex();
            List<Order> orders = OrderConverter.toOrder(entities);


            for (int i = 0; i < orders.size(); i++) {
                // toOrder gives an order without route data a route with id 0, so it does not
                // throw here.
                long routeId = orders.get(i).getP().getR().getId();
                // Orders whose route is not already a key are skipped, so the map's keys decide
                // which routes get filled. An exception is printed and leaves the orders added so
                // far in place.
                if (ordersByRoute.containsKey(routeId)) {
                    ordersByRoute.get(routeId).add(orders.get(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public synchronized void upsertUnitTracker(final String unitId, long lastMessageTime, boolean isTrackingOn) {
        ContentValues values = new ContentValues();
        values.put("_id", unitId);
        values.put("is_tracking_on", isTrackingOn ? 1 : 0);
        // A zero time is left out of the row, so an update keeps the stored last_message_time and
        // an insert leaves that column at its default. For example, upsertUnitTracker("7", 0,
        // true) on an existing row changes only is_tracking_on.
        if (lastMessageTime != 0) {
            values.put("last_message_time", lastMessageTime);
        }

        final String condition = "_id = ?";

        long updateResult = database.update("unit_tracker", values, condition,
                new String[]{String.valueOf(unitId)});
        // update returns the number of rows changed. Zero means no row has this unit id yet, so
        // one is inserted with the same values.
        if (updateResult == 0) {
            database.insert("unit_tracker", null, values);
        }
    }

    public synchronized long insertMessage(Message message, boolean isOffline, boolean isLocal) {
        ContentValues messageContentValues = MessageCursorMapper.toContentValues(message, isOffline, isLocal);
        long result = database.insert("messages", null, messageContentValues);
        // Returns the new row's _id only for offline messages; other messages and failed inserts
        // give -1.
        return lookupMessageRowId(result, isOffline);
    }

    public synchronized void replaceOrders(List<Order> orders) {
        // The whole orders table is emptied and refilled from the given list, so orders missing
        // from the list are removed.
        appDatabase.getOrderDao().deleteAll();

        appDatabase.getOrderDao().insertAll(OrderConverter.toEntity(orders));
    }

    public synchronized void insertRequest(RequestTask requestTask) {
        ContentValues values = RequestJsonMapper.toContentValues(requestTask);
        database.insert("request_json", null, values);
    }

    public synchronized void upsertUnitJson(final String json) {
        ContentValues values = new ContentValues();
        values.put("_id", json);

        // Keeps one row at rowid 1: the JSON text is written into its _id column, or a row is
        // inserted when nothing matched. getUnitId reads the same cell back.
        String whereClause = "rowid=1";
        long updateResult = database.update("unit_json", values, whereClause, null);
        if (updateResult == 0) {
            database.insert("unit_json", null, values);
        }
    }

    public synchronized int updateMessage(Message message) {
        final ContentValues values = MessageCursorMapper.toContentValues(message, false, false);

        String condition = "uuid = ?";
        // Matches by uuid and returns how many rows changed, which is 0 when no stored message has
        // that uuid.
        return database.update("messages", values, condition, new String[]{String.valueOf(message.getUuid())});
    }

    public synchronized void updateRouteStatus(long routeId, int routeStatus) {
        OrderEntity routeEntity = appDatabase.getOrderDao().getById(routeId);
        // The order is marked inactive whatever status is passed; the given value goes only into
        // statusFlag.
        routeEntity.setFlag(OrderStatus.INACTIVE.code);
        routeEntity.setStatusFlag(routeStatus);

        appDatabase.getOrderDao().update(routeEntity);
    }

    /**
     * Stores the absolute path and GUID; getLocalFile finds the pair again by that GUID.
     */
    public void insertLocalFile(Pair<File, String> localFile) {
        ContentValues values = LocalFileMapper.toContentValues(localFile);
        database.insert(LocalFileMapper.TABLE, null, values);
    }

    public synchronized void insertMessages(List<Message> messages) {
        for (final Message message : messages) {
            // Each message is stored as neither offline nor local, so the ids that insertMessage
            // returns are not needed here.
            insertMessage(message, false, false);
        }
    }

    public synchronized void clearRequests() {
        database.delete("request_json", null, null);
    }

    public synchronized void clearMessages() {
        // "1" is a WHERE clause that is true for every row, so all messages are deleted.
        database.delete("messages", "1", null);
    }

    public synchronized void deleteUpdateOrderFileRequests() {
        // Matches the full class name stored in class_name, so only UpdateOrderFileRequest entries
        // are removed.
        String condition = String.format("%s = '%s'",
                "class_name", UpdateOrderFileRequest.class.getName());
        database.delete("request_json", condition, null);
    }

    public synchronized void deleteMessage(long messageId) {

        String condition = String.format("%s = %d", "_id", messageId);
        database.delete("messages", condition, null);
    }

    public synchronized void deleteOfflineMessages() {
        // Removes only rows flagged is_offline = 1; all other messages stay.
        String condition = String.format("%s = 1", "is_offline");
        database.delete("messages", condition, null);
    }

    public synchronized void deleteRequest(int requestId) {
        // requestId is the row's _id in request_json, the column the getters below read with each
        // request.
        String condition = String.format("%s = %d", "_id", requestId);
        database.delete("request_json", condition, null);
    }

    public synchronized void deleteSendMessageRequests() {
        String condition = String.format("%s = '%s'",
                "class_name", SendMessageRequest.class.getName());
        database.delete("request_json", condition, null);
    }

    public synchronized void deleteUpdateOrderRequests() {
        String condition = String.format("%s = '%s'",
                "class_name", UpdateOrderRequest.class.getName());
        database.delete("request_json", condition, null);
    }

    public long getActiveRouteId() {
        OrderEntity entity = appDatabase.getOrderDao().getFirstByStatus(OrderStatus.ACTIVE.code);
        // Returns -1 when no order has the active status or when the first such order has no route
        // id.
        return entity != null && entity.getRouteId() != null ? entity.getRouteId() : -1;
    }

    public Map<Long, List<Order>> getRoutesWithEmptyOrders() {
        Map<Long, List<Order>> routes = new LinkedHashMap<>();

        List<OrderEntity> entities = appDatabase.getOrderDao().getAllByVisitTime();
        if (!entities.isEmpty()) {
            for (int i = 0; i < entities.size(); i++) {
                try {
                    Long routeId = entities.get(i).getRouteId();
                    if (routeId != null) {
                        // Only non-null route ids become keys, each with an empty list. A repeated
                        // id keeps its first position in the LinkedHashMap, so ids 5, 3, 5 in
                        // visit-time order give keys 5 then 3.
                        routes.put(routeId, new ArrayList<Order>());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        return routes;
    }

    public long getLastMessageTime() {
        final String subquery = String.format("MAX(%s)", "time");
        final String[] columns = {subquery};
        Cursor dataBaseCursor = database.query("messages", columns, null, null, null, null, null);
        // An aggregate with no GROUP BY always returns one row. With no messages, MAX is NULL,
        // which the cursor reads as 0.
        long result = 0;
        if (dataBaseCursor.moveToFirst()) {
            result = dataBaseCursor.getLong(0);
        }
        dataBaseCursor.close();
        return result;
    }

    public long getLastLocalMessageTime() {
        final String subquery = String.format("MAX(%s)", "time");
        // The same maximum, taken only over messages whose is_local column is 0.
        final String condition = String.format("%s = 0", "is_local");
        final String[] columns = {subquery};
        final Cursor dataBaseCursor = database.query("messages", columns, condition, null, null, null, null);
        long result = 0;
        if (dataBaseCursor.moveToFirst()) {
            result = dataBaseCursor.getLong(0);
        }
        dataBaseCursor.close();
        return result;
    }

    public Pair<File, String> getLocalFile(String guid) {
        String condition = LocalFileMapper.GUID_COLUMN + " = ?";
        Cursor dataBaseCursor = database.query(LocalFileMapper.TABLE, null, condition,
                new String[]{String.valueOf(guid)}, null, null, null);
        Pair<File, String> result = null;
        if (dataBaseCursor.moveToFirst()) {
            // Only the first row with this GUID is read; null means no file is recorded for it.
            LocalFileMapper mapper = new LocalFileMapper(dataBaseCursor);
            result = mapper.fromCursor(dataBaseCursor);
        }
        dataBaseCursor.close();
        return result;
    }

    public List<Message> getMessagesBefore(long maxTime, int limit) {
        final List<Message> result = new ArrayList<>();
        final String condition = String.format("%s < %d", "time", maxTime);
        // The limit travels in the ORDER BY text. For example, maxTime 1000 and limit 20 give
        // "time < 1000" and "time desc limit 20": the 20 newest messages strictly older than 1000.
        final String order = String.format("%s desc limit %d", "time", limit);
        final Cursor dataBaseCursor = database.query("messages", null, condition, null, null, null, order);
        if (dataBaseCursor.moveToFirst()) {
            MessageCursorMapper mapper = new MessageCursorMapper(dataBaseCursor);
            result.addAll(mapper.readMessages(dataBaseCursor));
        }
        dataBaseCursor.close();
        return result;
    }

    public List<Message> getOfflineMessages() {
        final List<Message> result = new ArrayList<>();
        final String condition = String.format("%s = 1", "is_offline");
        // Oldest first by time.
        final String order = String.format("%s asc", "time");
        final Cursor dataBaseCursor = database.query("messages", null, condition, null, null, null, order);
        if (dataBaseCursor.moveToFirst()) {
            MessageCursorMapper mapper = new MessageCursorMapper(dataBaseCursor);
            result.addAll(mapper.readMessages(dataBaseCursor));
        }
        dataBaseCursor.close();
        return result;
    }

    public List<SendMessageRequest> getSendMessageRequests() {
        final List<SendMessageRequest> result = new ArrayList<>();

        final String condition = String.format("%s = '%s'",
                "class_name", SendMessageRequest.class.getName());
        // Only _id and request are read, so RequestJsonMapper gets a cursor with just these two
        // columns.
        final String[] columns = {"_id", "request"};
        final Cursor dataBaseCursor = database.query("request_json", columns, condition, null, null, null, null);
        if (dataBaseCursor.moveToFirst()) {
            RequestJsonMapper mapper = new RequestJsonMapper(dataBaseCursor);
            result.addAll(mapper.readSendMessageRequests(dataBaseCursor));
        }
        dataBaseCursor.close();
        return result;
    }

    public synchronized String getUnitId() {
        final String result;

        String condition = "rowid = 1";
        String[] columns = {"_id"};
        Cursor dbCursor = database.query("unit_json", columns, condition, null, null, null, null);
        if (dbCursor.moveToFirst()) {
            result = dbCursor.getString(0);

        } else {
            // An empty table gives an empty string rather than null.
            result = "";
        }
        dbCursor.close();
        return result;
    }

    public List<RequestTask> getUpdateOrderRequests() {
        final List<RequestTask> result = new ArrayList<>();

        final String condition = String.format("%s = '%s'",
                "class_name", UpdateOrderRequest.class.getName());
        final String[] columns = {"_id", "request"};
        Cursor dataBaseCursor = database.query("request_json", columns, condition, null, null, null, null);
        if (dataBaseCursor.moveToFirst()) {
            RequestJsonMapper mapper = new RequestJsonMapper(dataBaseCursor);
            result.addAll(mapper.readTasks(dataBaseCursor));
        }
        dataBaseCursor.close();
        return result;
    }

    public List<BatchRequest> getUpdateOrderRequestTasks() {
        final List<BatchRequest> result = new ArrayList<>();

        final String condition = String.format("%s = '%s'",
                "class_name", UpdateOrderRequest.class.getName());
        final String[] columns = {"_id", "request"};
        Cursor dataBaseCursor = database.query("request_json", columns, condition, null, null, null, null);
        if (dataBaseCursor.moveToFirst()) {
            RequestJsonMapper mapper = new RequestJsonMapper(dataBaseCursor);
            // Reads the same rows as getUpdateOrderRequests, but through readTaskRecords, which
            // yields BatchRequest objects instead of RequestTask.
            result.addAll(mapper.readTaskRecords(dataBaseCursor));
        }
        dataBaseCursor.close();
        return result;
    }

    public LoginStateInfo getLoginState(String unitId) {
        String condition = "_id = ?";
        Cursor dataBaseCursor = database.query("unit_tracker", null, condition,
                new String[]{String.valueOf(unitId)}, null, null,
                "_id DESC LIMIT 1");
        LoginStateInfo result = null;
        if (dataBaseCursor.moveToFirst()) {
            TrackerCursorMapper mapper = new TrackerCursorMapper(dataBaseCursor);
            result = mapper.toLoginStateInfo(dataBaseCursor);
        }
        dataBaseCursor.close();
        return result;
    }

    public List<BatchRequest> getUpdateOrderFileRequestTasks() {
        final List<BatchRequest> result = new ArrayList<>();

        final String condition = String.format("%s = '%s'",
                "class_name", UpdateOrderFileRequest.class.getName());
        final String[] columns = {"_id", "request"};
        Cursor dataBaseCursor = database.query("request_json", columns, condition, null, null, null, null);
        if (dataBaseCursor.moveToFirst()) {
            RequestJsonMapper mapper = new RequestJsonMapper(dataBaseCursor);
            // The same read as getUpdateOrderRequestTasks, but for rows whose class_name is
            // UpdateOrderFileRequest.
            result.addAll(mapper.readTaskRecords(dataBaseCursor));
        }
        dataBaseCursor.close();
        return result;
    }
}
