package com.jalberix.ordermanagement.transport.task;

import android.content.Context;

/**
 * A request that can be answered from local data when the app is offline.
 */
public interface DualSourceRequest {
    /**
     * Called on a worker thread instead of execute while offline mode is on.
     */
    TaskResult fetchCached(Context context);
}
