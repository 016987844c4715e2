/*
 * Fetches chat messages from the server for a time window and stores the ones not yet synced,
 * while the cached path serves stored offline messages. fetchCached ignores both times and returns
 * getOfflineMessages reversed. sendRequest picks loadMessages or readMessages. On a successful,
 * non-empty reply it filters the messages with MessageMerger against the last stored message time,
 * inserts the rest and clears the new-chat flag.
 */
package com.jalberix.ordermanagement.transport.request;

import android.content.Context;

import com.google.common.collect.Lists;

import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.SettingsStore;
import com.jalberix.ordermanagement.api.ApiClient;
import com.jalberix.ordermanagement.db.OrderStorage;
import com.jalberix.ordermanagement.util.CommonUtils;
import com.jalberix.ordermanagement.util.MessageMerger;
import com.jalberix.ordermanagement.model.Message;
import com.jalberix.ordermanagement.transport.response.MessagesResponse;
import com.jalberix.ordermanagement.transport.task.DualSourceRequest;
import com.jalberix.ordermanagement.transport.task.TaskResult;

import java.util.List;

/**
 * Reads the messages from timeFrom to timeTo and merges them into local storage.
 */
public class ReadMessagesRequest extends ReloginRequest implements DualSourceRequest {

    private final long timeFrom;
    private final long timeTo;

    public ReadMessagesRequest(long timeFrom, long timeTo) {
        this.timeFrom = timeFrom;
        this.timeTo = timeTo;
    }

    @Override
    public TaskResult fetchCached(Context context) {
        OrderStorage storage = OrderStorage.getInstance(context);
        List<Message> messages = storage.getOfflineMessages();
        // Lists.reverse gives a reversed view of the stored list.
        MessagesResponse response = new MessagesResponse(Lists.reverse(messages));
        response.resolveAttachments(context);
        return response;
    }

    @Override
    public TaskResult sendRequest(Context context, ApiClient api) {
        SettingsStore store = OrderApp.getSettingsStore(context);
        final String phone = store.getPhoneNumber();
        final String password = store.getPassword();
        final String sid = store.getSid();

        MessagesResponse response;
        // A timeFrom of 1 is treated specially: it loads 5 messages up to timeTo instead
        // of reading the window.
        if (timeFrom == 1) {
            response = api.loadMessages(phone, password, timeTo, 5, sid);
        } else {
            response = api.readMessages(phone, password, timeFrom, timeTo, sid);
        }

        if (response.isSuccess() && !CommonUtils.isNullOrEmpty(response.getMessages())) {
            OrderStorage storage = OrderStorage.getInstance(context.getApplicationContext());
            // Read before insertMessages, so the merger compares the reply against storage as it
            // stood before this call.
            long lastKnownTime = storage.getLastMessageTime();
            response.resolveAttachments(context);
            List<Message> messages = response.getMessages();
            MessageMerger.removeSyncedMessages(storage, messages, lastKnownTime);
            response.setMessages(messages);
            storage.insertMessages(response.getMessages());
            // Cleared only when the reply succeeded and held messages.
            OrderApp.getSettingsStore(context).setHasNewChatMessages(false);
        }
        return response;
    }
}
