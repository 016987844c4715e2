package com.jalberix.ordermanagement.transport.task;

import com.jalberix.ordermanagement.transport.response.ErrorWithReason;

/**
 * Receives request results on the main thread; result is the request's TaskResult.
 */
public interface RequestCallback {
    /**
     * Called on the main thread when the result's code is 0.
     */
    void onSuccess(RequestTask task, int taskId, Object result);

    void onError(RequestTask task, int taskId, ErrorWithReason error);

    /**
     * Only callbacks registered when the cancel happened receive this.
     */
    void onCancelled(RequestTask task, int taskId);
}
