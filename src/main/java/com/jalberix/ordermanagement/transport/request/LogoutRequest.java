package com.jalberix.ordermanagement.transport.request;

import android.content.Context;

import com.jalberix.ordermanagement.api.ApiClient;
import com.jalberix.ordermanagement.transport.task.RequestTask;
import com.jalberix.ordermanagement.transport.task.TaskResult;

/**
 * Deletes the token for the login and session and returns the server result unchanged.
 */
public class LogoutRequest extends RequestTask {
    private final String sessionId;
    private final String login;

    public LogoutRequest(String login, String sessionId) {
        this.sessionId = sessionId;
        this.login = login;
    }

    @Override
    protected TaskResult execute(Context context, ApiClient api) {
        TaskResult result = api.deleteToken(login, sessionId);
        // Both branches return the same result; the check has no effect.
        if (!result.isSuccess()) {
            return result;
        }

        return result;
    }
}
