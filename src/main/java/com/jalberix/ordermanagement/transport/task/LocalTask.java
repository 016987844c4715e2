package com.jalberix.ordermanagement.transport.task;

import android.content.Context;

/**
 * A request that, offline, is applied locally and queued in the database to be sent by sync.
 */
public interface LocalTask {
    /**
     * Runs on a worker thread. A task that is also a DualSourceRequest uses fetchCached instead.
     */
    TaskResult executeLocally(Context context);
}
