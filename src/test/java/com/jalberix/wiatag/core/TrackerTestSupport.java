package com.jalberix.wiatag.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/**
 * Shared by the tracker tests: waits for work done on the network and database threads while
 * running the main looper.
 */
public final class TrackerTestSupport {
    private TrackerTestSupport() {
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        // Polls up to 200 times, 50 ms apart (about 10 s), idling the main looper before each
        // check.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }
}
