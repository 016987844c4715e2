package com.jalberix.ordermanagement.transport.task;

import com.jalberix.ordermanagement.transport.response.ErrorWithReason;

/**
 * Base of every request result: code 0 means success, anything else is the server's or the
 * client's error code.
 */
public class TaskResult {

    /**
     * Starts at code 0, so a plain TaskResult is a success.
     */
    protected ErrorWithReason error = new ErrorWithReason(0);

    public TaskResult() {
    }

    public TaskResult(int errorCode) {
        error.code = errorCode;
    }

    /**
     * error must not be null, because isSuccess reads its code.
     */
    public TaskResult(ErrorWithReason error) {
        this.error = error;
    }

    public boolean isSuccess() {
        return error.code == 0;
    }

    public ErrorWithReason getError() {
        return error;
    }

    public int getErrorCode() {
        return error.code;
    }
}
