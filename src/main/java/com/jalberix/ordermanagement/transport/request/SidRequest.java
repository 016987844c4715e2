/*
 * Logs in with the token saved in SettingsStore to get a session, and on success records a sid
 * event through the app's event tracker; the API result is returned either way.
 */
package com.jalberix.ordermanagement.transport.request;

import android.content.Context;

import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.api.ApiClient;
import com.jalberix.ordermanagement.transport.task.RequestTask;
import com.jalberix.ordermanagement.transport.task.TaskResult;

public class SidRequest extends RequestTask {

    @Override
    protected TaskResult execute(Context context, ApiClient api) {
        TaskResult result = api.login(OrderApp.getSettingsStore(context).getToken());
        if (result.isSuccess()) {
            OrderApp.getEventTracker(context).trackSid();
        }
        return result;
    }
}
