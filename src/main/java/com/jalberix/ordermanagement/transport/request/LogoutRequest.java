/*
 * Wraps one ApiClient.deleteToken call as a RequestTask, with the token and session id fixed at
 * construction.
 */
package com.jalberix.ordermanagement.transport.request;

import android.content.Context;

import com.jalberix.ordermanagement.api.ApiClient;
import com.jalberix.ordermanagement.transport.task.RequestTask;
import com.jalberix.ordermanagement.transport.task.TaskResult;

/**
 * Deletes the given token in the session and returns the server result unchanged.
 */
public class LogoutRequest extends RequestTask {
    private final String sessionId;
    private final String token;

    /**
     * Arguments come as token first, then session id.
     */
    public LogoutRequest(String token, String sessionId) {
        this.sessionId = sessionId;
        this.token = token;
    }

    @Override
    protected TaskResult execute(Context context, ApiClient api) {
        // Nothing stored locally is cleared here, even on success.
        TaskResult result = api.deleteToken(token, sessionId);
        if (!result.isSuccess()) {
            return result;
        }

        return result;
    }
}
