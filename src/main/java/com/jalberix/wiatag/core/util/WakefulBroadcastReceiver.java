package com.jalberix.wiatag.core.util;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * Receiver that starts services while holding a partial wake lock, so the device stays awake until
 * the started service releases it with WakefulService.handleWakefulIntent.
 */
public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
    private static final String EXTRA_WAKE_LOCK_ID = "com.jalberix.wiatag.core.util.wake_lock_id";
    private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<>();
    private static int nextId = 1;

    /**
     * Starts the service and holds a wake lock for it, for at most one minute.
     */
    public static ComponentName startWakefulService(Context context, Intent intent) {
        // A single lock keeps ids unique and the map consistent when several threads start
        // services.
        synchronized (wakeLocks) {
            int id = nextId++;
            // Wraps back to 1 on overflow. 0 is never handed out, because completeWakefulIntent
            // reads 0 as "no lock".
            if (nextId <= 0) {
                nextId = 1;
            }
            intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
            ComponentName component = context.startService(intent);
            // When no service was found, no lock is taken, so nothing is left held.
            if (component == null) {
                return null;
            }
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "wiatag:" + component.getShortClassName());
            // Not reference counted, so releasing after the timeout has already freed the lock
            // does not throw.
            wakeLock.setReferenceCounted(false);
            // The one-minute timeout bounds the lock if the service never completes the intent.
            // The map entry then stays until it does.
            wakeLock.acquire(60 * 1000);
            wakeLocks.put(id, wakeLock);
            return component;
        }
    }

    /**
     * Releases the wake lock taken for this intent; false if it carries none.
     */
    public static boolean completeWakefulIntent(Intent intent) {
        int id = intent == null ? 0 : intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        if (id == 0) {
            return false;
        }
        synchronized (wakeLocks) {
            PowerManager.WakeLock wakeLock = wakeLocks.get(id);
            if (wakeLock == null) {
                return false;
            }
            wakeLock.release();
            wakeLocks.remove(id);
            return true;
        }
    }
}
