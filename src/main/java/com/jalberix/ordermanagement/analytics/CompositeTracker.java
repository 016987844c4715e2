/*
 * Forwards each analytics call to a fixed list of trackers, so callers report an event once and
 * every backend receives it. The list is built on the first getInstance call: first the
 * Flurry-backed AppMetricaTracker, then FirebaseTracker. Each method loops over the list in that
 * order and passes its arguments through unchanged. If one tracker throws, the trackers after it
 * are not called for that event.
 */
package com.jalberix.ordermanagement.analytics;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class CompositeTracker implements EventTracker {

    /**
     * Lazily created and kept for the life of the process; later calls reuse it no matter which
     * context they pass.
     */
    private static CompositeTracker instance;

    private final List<EventTracker> trackers;

    private CompositeTracker(EventTracker... trackers) {
        // Arrays.asList returns a fixed-size list backed by the array, so the set of trackers
        // cannot change after construction.
        this.trackers = Arrays.asList(trackers);
    }

    public static CompositeTracker getInstance(Context context) {
        if (CompositeTracker.instance == null) {
            // Both child trackers are themselves singletons, so this composite and any direct
            // users share the same backend instances.
            CompositeTracker.instance = new CompositeTracker(
                    AppMetricaTracker.obtain(context),
                    FirebaseTracker.getInstance(context));
        }
        return CompositeTracker.instance;
    }

    // general order list
    @Override
    public void trackOrderListAction(OrderListClick param) {
        // Calls are passed on in list order: AppMetricaTracker first, then FirebaseTracker.
        for (EventTracker tracker : trackers) {
            tracker.trackOrderListAction(param);
        }
    }

    @Override
    public void trackMapLongTap() {
        for (EventTracker tracker : trackers) {
            tracker.trackMapLongTap();
        }
    }

    @Override
    public void trackChat(ChatClick param) {
        for (EventTracker tracker : trackers) {
            tracker.trackChat(param);
        }
    }

    // order info
    @Override
    public void trackOrderInfo(OrderAction param, ConfirmMethod value) {
        for (EventTracker tracker : trackers) {
            tracker.trackOrderInfo(param, value);
        }
    }

    @Override
    public void trackSidebarClick(SidebarClick param) {
        for (EventTracker tracker : trackers) {
            tracker.trackSidebarClick(param);
        }
    }

    // order details view
    @Override
    public void trackOrderClick(OrderClick param) {
        for (EventTracker tracker : trackers) {
            tracker.trackOrderClick(param);
        }
    }

    @Override
    public void trackSettingValue(SettingValue param, String value) {
        for (EventTracker tracker : trackers) {
            tracker.trackSettingValue(param, value);
        }
    }

    // map tracking mode click
    @Override
    public void trackMapMode(MapModeClick param) {
        for (EventTracker tracker : trackers) {
            tracker.trackMapMode(param);
        }
    }

    @Override
    public void trackSettingSwitch(SettingSwitch param, boolean state) {
        for (EventTracker tracker : trackers) {
            tracker.trackSettingSwitch(param, state);
        }
    }

    @Override
    public void trackSid() {
        for (EventTracker tracker : trackers) {
            tracker.trackSid();
        }
    }
}
