/*
 * Loads one page of chat history older than timeTo, preferring messages already held in storage.
 * fetchCached and sendRequest both read up to limit messages before timeTo from OrderStorage and
 * wrap them, reversed, in a MessagesResponse. sendRequest calls the server only when that local
 * page is empty. Server results are trimmed at the page boundary, filtered against stored
 * messages, inserted, and the new-chat flag is cleared.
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

import java.util.Iterator;
import java.util.List;

public class HistoryMessagesRequest extends ReloginRequest implements DualSourceRequest {
    private final long timeTo;
    private final int limit;
    /**
     * When true, the server page is kept whole; when false, the messages sharing the last
     * timestamp are trimmed.
     */
    private final boolean fromStart;

    public HistoryMessagesRequest(long timeTo, int limit, boolean fromStart) {
        this.timeTo = timeTo;
        this.limit = limit;
        this.fromStart = fromStart;
    }

    /**
     * Removes every message whose time equals time exactly; the Iterator allows removal during
     * traversal, so the list must be mutable.
     */
    private void removeMessagesAtTime(List<Message> messages, long time) {
        Iterator<Message> it = messages.iterator();
        while (it.hasNext()) {
            Message message = it.next();
            if (message.getTime() == time) {
                it.remove();
            }
        }
    }

    @Override
    public TaskResult fetchCached(Context context) {
        OrderStorage storage = OrderStorage.getInstance(context);
        List<Message> messages = storage.getMessagesBefore(timeTo, limit);
        // Lists.reverse returns a reversed view, so the response lists the messages in the
        // opposite order to storage.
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
        OrderStorage storage = OrderStorage.getInstance(context);

        List<Message> cachedMessages = storage.getMessagesBefore(timeTo, limit);

        MessagesResponse response;
        // Any non-empty stored page is returned without contacting the server.
        if (CommonUtils.isNullOrEmpty(cachedMessages)) {
            response = api.loadMessages(phone, password, timeTo, limit, sid);

            response.resolveAttachments(context);

            List<Message> receivedMessages = response.getMessages();

            if (!fromStart && !CommonUtils.isNullOrEmpty(receivedMessages)) {
                // All messages sharing the last timestamp are dropped, likely because that
                // boundary group may be incomplete and will be fetched again by the next page.
                Message last = receivedMessages.get(receivedMessages.size() - 1);
                // For received times [300, 200, 100, 100], the last time is 100, so both entries
                // at 100 are removed, leaving [300, 200].
                removeMessagesAtTime(receivedMessages, last.getTime());
            }

            if (response.isSuccess() && !CommonUtils.isNullOrEmpty(response.getMessages())) {
                // The last stored time is read before insertMessages, so MessageMerger compares
                // against storage as it stood before this call.
                long lastKnownTime = storage.getLastMessageTime();
                response.resolveAttachments(context);
                List<Message> messages = response.getMessages();
                MessageMerger.removeSyncedMessages(storage, messages, lastKnownTime);
                response.setMessages(messages);
                storage.insertMessages(response.getMessages());
                // The new-chat flag is cleared only after a successful, non-empty server load.
                OrderApp.getSettingsStore(context).setHasNewChatMessages(false);
            }
        } else {
            response = new MessagesResponse(Lists.reverse(cachedMessages));
            response.resolveAttachments(context);
        }
        return response;
    }
}
