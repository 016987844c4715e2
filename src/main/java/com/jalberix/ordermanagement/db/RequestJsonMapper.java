/*
 * Stores RequestTask objects as serialized blobs in the request_json table and turns them back
 * into objects. toContentValues serializes a task with SerializationUtils and records its runtime
 * class name. An instance built from a query cursor caches column positions. The read methods then
 * deserialize each row, optionally pairing it with its _id as a BatchRequest or casting it to
 * SendMessageRequest.
 */
package com.jalberix.ordermanagement.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.jalberix.ordermanagement.transport.request.SendMessageRequest;
import com.jalberix.ordermanagement.transport.task.BatchRequest;
import com.jalberix.ordermanagement.transport.task.RequestTask;
import com.jalberix.ordermanagement.util.SerializationUtils;

import java.util.ArrayList;
import java.util.List;

public class RequestJsonMapper {

    private int idColumn;
    private int requestColumn;
    private int classNameColumn;

    public RequestJsonMapper(Cursor cursor) {
        idColumn = cursor.getColumnIndex("_id");
        requestColumn = cursor.getColumnIndex("request");
        classNameColumn = cursor.getColumnIndex("class_name");
    }

    /**
     * getClass().getName() records the concrete subclass, not RequestTask itself.
     */
    public static ContentValues toContentValues(RequestTask requestTask) {
        byte[] requestBytes = SerializationUtils.serialize(requestTask);
        ContentValues values = new ContentValues();
        values.put("class_name", requestTask.getClass().getName());
        values.put("request", requestBytes);
        return values;
    }

    // Expects the cursor to already be positioned on its first row.
    public List<BatchRequest> readTaskRecords(Cursor cursor) {
        List<BatchRequest> requests = new ArrayList<>();
        do {
            RequestTask task = readTask(cursor);
            // The row's _id is read as an int and paired with the task from the same row.
            int id = cursor.getInt(idColumn);
            requests.add(new BatchRequest(id, task));
        } while (cursor.moveToNext());
        return requests;
    }

    public RequestTask readTask(Cursor cursor) {
        byte[] taskBytes = cursor.getBlob(requestColumn);
        return (RequestTask) SerializationUtils.deserialize(taskBytes);
    }

    /**
     * Like readTaskRecords, this reads the current row before moving, so the cursor must already
     * sit on its first row.
     */
    public List<RequestTask> readTasks(Cursor cursor) {
        List<RequestTask> requests = new ArrayList<>();
        do {
            requests.add(readTask(cursor));
        } while (cursor.moveToNext());
        return requests;
    }

    public List<SendMessageRequest> readSendMessageRequests(Cursor cursor) {
        List<SendMessageRequest> requests = new ArrayList<>();
        do {
            // A row holding any other task type throws ClassCastException here, so the cursor must
            // select only SendMessageRequest rows.
            requests.add((SendMessageRequest) readTask(cursor));
        } while (cursor.moveToNext());
        return requests;
    }
}
