/*
 * Sends all queued order updates to the server as one JSON batch stamped with the server's current
 * time. For compatible app versions it then sends a second batch of fallback bodies, and it clears
 * the queue. The server time is fetched first; if that call fails, nothing is sent or deleted and
 * its error is returned. If the order batch fails, its result is returned and the queue stays.
 */
package com.jalberix.ordermanagement.transport.request.batch;

import android.content.Context;

import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.api.ApiClient;
import com.jalberix.ordermanagement.db.OrderStorage;
import com.jalberix.ordermanagement.transport.response.ServerTimeResponse;
import com.jalberix.ordermanagement.transport.task.BatchableTask;
import com.jalberix.ordermanagement.transport.task.RequestTask;
import com.jalberix.ordermanagement.transport.task.TaskResult;
import com.jalberix.ordermanagement.util.AppCompatibilityChecker;

import java.util.List;

import org.json.JSONArray;

public class UpdateOrderBatchRequest extends RequestTask {

    @Override
    protected TaskResult execute(Context context, ApiClient api) {
        OrderStorage storage = OrderStorage.getInstance(context);
        String sid = OrderApp.getSettingsStore(context).getSid();
        List<RequestTask> tasks = null;
        // A read failure is only printed, leaving tasks null.
        try {
            tasks = storage.getUpdateOrderRequests();
        } catch (Exception e) {
            e.printStackTrace();
        }

        ServerTimeResponse stResponse = api.getServerTime(sid);
        if (stResponse.isSuccess()) {

            TaskResult ordersResult = api.executeBatch(buildOrdersJson(context, tasks, stResponse.getServerTime()), sid);
            if(!ordersResult.isSuccess()) {
                return ordersResult;
            } else {
                // The file batch runs only for compatible versions, and its outcome does not
                // change what execute returns.
                if(AppCompatibilityChecker.isCompatibleVersion(OrderApp.getSettingsStore(context))) {
                    api.executeBatch(buildFilesJson(context, tasks, stResponse.getServerTime()), sid);
                }
            }
            // Reached after the order batch succeeded, whether or not the file batch was sent.
            storage.deleteUpdateOrderRequests();
        }
        // Both paths that reach here return the server-time response's own error value.
        return new TaskResult(stResponse.getError());
    }

    private String buildOrdersJson(Context context, List<RequestTask> tasks, Long time) {
        JSONArray array = new JSONArray();
        for (RequestTask task : tasks) {
            // Every queued task must be a BatchableTask, or this cast throws ClassCastException.
            BatchableTask batchTask = (BatchableTask) task;
            // The flag is true exactly when the version check fails, which is also when the
            // separate file batch will not be sent.
            array.put(batchTask.buildJsonBody(context, time,
                    !AppCompatibilityChecker.isCompatibleVersion(OrderApp.getSettingsStore(context))));
        }
        return array.toString();
    }

    private String buildFilesJson(Context context, List<RequestTask> tasks, Long time) {
        JSONArray array = new JSONArray();
        for (RequestTask task : tasks) {
            BatchableTask batchTask = (BatchableTask) task;
            array.put(batchTask.getFallbackBody(context, time));
        }
        return array.toString();
    }
}
