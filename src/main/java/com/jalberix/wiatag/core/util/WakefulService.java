package com.jalberix.wiatag.core.util;

import android.app.Service;
import android.content.Intent;

/**
 * Service started through WakefulBroadcastReceiver.startWakefulService; it releases the wake lock
 * of each start intent with handleWakefulIntent.
 */
public abstract class WakefulService extends Service {
    /**
     * Set by subclasses once their one-time work has begun.
     */
    protected boolean started;

    protected void handleWakefulIntent(Intent intent) {
        // Call once per start intent. An intent without a lock id, or one already completed, does
        // nothing.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }
}
