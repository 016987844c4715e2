/*
 * Flushes the queue of stored send-message requests to the server and, on success, clears both the
 * queue and the offline message copies. If any queued message carries attachments, every request
 * is sent on its own, in queue order. Otherwise all bodies are joined into one JSON array and sent
 * through executeBatch with the session id.
 */
package com.jalberix.ordermanagement.transport.request.batch;

import android.content.Context;

import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.api.ApiClient;
import com.jalberix.ordermanagement.db.OrderStorage;
import com.jalberix.ordermanagement.transport.request.SendMessageRequest;
import com.jalberix.ordermanagement.transport.task.RequestTask;
import com.jalberix.ordermanagement.transport.task.TaskResult;

import java.util.List;

import org.json.JSONArray;

public class SendMessageBatchRequest extends RequestTask {
    @Override
    protected TaskResult execute(Context context, ApiClient api) {
        OrderStorage storage = OrderStorage.getInstance(context);
        List<SendMessageRequest> sendMessageRequests = storage.getSendMessageRequests();
        TaskResult result;
        if (hasFiles(sendMessageRequests)) {
            result = sendEach(sendMessageRequests, context, api);
        } else {
            result = sendAsJsonArray(sendMessageRequests, context, api);
        }
        // On failure nothing is deleted, so the queue stays in storage.
        if (!result.isSuccess()) {
            return result;
        }
        // Offline messages are removed before the queued requests, and both deletions run only
        // after success.
        storage.deleteOfflineMessages();
        storage.deleteSendMessageRequests();
        return new TaskResult();
    }


    private TaskResult sendAsJsonArray(List<SendMessageRequest> messages, Context context, ApiClient api) {
        String sid = OrderApp.getSettingsStore(context).getSid();
        return api.executeBatch(buildJsonArray(context, messages), sid);
    }

    /**
     * One attachment anywhere is enough to switch the whole batch to per-message sending; an empty
     * queue returns false and is sent as an empty array.
     */
    private boolean hasFiles(List<SendMessageRequest> messages) {
        for (SendMessageRequest request : messages) {
            if (request.hasAttachments()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops at the first failing request and returns its result; later requests are not sent.
     */
    private TaskResult sendEach(List<SendMessageRequest> messages, Context context, ApiClient api) {
        for (SendMessageRequest request : messages) {
            TaskResult result = request.sendRequest(context, api);
            if (!result.isSuccess()) {
                return result;
            }
        }
        return new TaskResult();
    }

    private String buildJsonArray(Context context, List<SendMessageRequest> messages) {
        JSONArray array = new JSONArray();
        for (SendMessageRequest request : messages) {
            // Each body is built with no time value and the flag false, unlike the order batch,
            // which passes the server time.
            array.put(request.buildJsonBody(context, null, false));
        }
        return array.toString();
    }
}
