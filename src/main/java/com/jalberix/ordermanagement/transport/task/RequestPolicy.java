package com.jalberix.ordermanagement.transport.task;

/**
 * What execute does when a request of the same class is still running.
 */
public enum RequestPolicy {
    /** Keep the running one and return its id. */
    SKIP_IF_RUNNING,
    /** Cancel the running one and start the new one. */
    CANCEL_PREVIOUS,
    /** Always start the new one. */
    ALWAYS_NEW
}
