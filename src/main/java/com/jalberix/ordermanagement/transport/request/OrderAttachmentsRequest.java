/*
 * Fetches the attachment list of one order from the server and returns the API result directly,
 * with nothing cached or stored.
 */
package com.jalberix.ordermanagement.transport.request;

import android.content.Context;

import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.SettingsStore;
import com.jalberix.ordermanagement.api.ApiClient;
import com.jalberix.ordermanagement.transport.task.TaskResult;

public class OrderAttachmentsRequest extends ReloginRequest {
    private final long orderId;

    public OrderAttachmentsRequest(long orderId) {
        this.orderId = orderId;
    }

    @Override
    public TaskResult sendRequest(Context context, ApiClient api) {
        SettingsStore store = OrderApp.getSettingsStore(context);
        final String sid = store.getSid();
        final long resourceId = store.getResourceId();
        // The session id and resource id are read when the request is sent, not when it is built,
        // so values updated in between are the ones used.
        TaskResult result = api.listAttachments(orderId, resourceId, sid);
        return result;
    }
}
