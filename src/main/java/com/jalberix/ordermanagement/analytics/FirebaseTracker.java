/*
 * Sends the same analytics calls to Firebase Analytics, each as one named event with a Bundle
 * holding a single string pair. A lazily built singleton obtains the FirebaseAnalytics handle in
 * its constructor. Each track method maps its arguments to an event label, key and value, using
 * the same enums as the Flurry tracker, and logEvent sends them. Unlike the Flurry tracker, this
 * class does not check params for null.
 */
package com.jalberix.ordermanagement.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseTracker implements EventTracker {
    private static FirebaseTracker instance;
    /**
     * Static but assigned in the constructor, so logEvent must not run before getInstance has
     * built the instance.
     */
    private static FirebaseAnalytics analytics;

    private FirebaseTracker(Context context) {
        // Uses the context passed to the first getInstance call; later contexts are ignored.
        analytics = FirebaseAnalytics.getInstance(context);
    }


    public static FirebaseTracker getInstance(Context context) {
        if (FirebaseTracker.instance == null) {
            FirebaseTracker.instance = new FirebaseTracker(context);
        }
        return FirebaseTracker.instance;
    }

    private void logEvent(String name, String key, String value) {
        if (name != null) {
            // Every event carries a one-entry Bundle, for example "Chat" with Click="Send text".
            Bundle params = new Bundle();
            params.putString(key, value);
            analytics.logEvent(name, params);
        }
    }

    @Override
    public void trackOrderListAction(OrderListClick param) {
        // param must not be null, or getKey throws NullPointerException before anything is logged.
        logEvent(TrackingEvent.ORDER_LIST_ACTION.label,
                param.getKey(),
                param.getName());
    }

    @Override
    public void trackMapLongTap() {
        logEvent(TrackingEvent.MAP_LONG_TAP.label,
                "",
                "");
    }

    @Override
    public void trackChat(ChatClick param) {
        logEvent(TrackingEvent.CHAT.label,
                param.getKey(),
                param.getName());
    }

    @Override
    public void trackOrderInfo(OrderAction param, ConfirmMethod value) {
        // Both arguments must be non-null; CONFIRM with PHOTO logs "Order info" with
        // Value="Confirm Photo".
        logEvent(TrackingEvent.ORDER_INFO.label,
                param.getKey(),
                param.formatValue(value.getName()));
    }

    @Override
    public void trackSidebarClick(SidebarClick param) {
        logEvent(TrackingEvent.SIDEBAR.label,
                "",
                "");
    }

    @Override
    public void trackOrderClick(OrderClick param) {
        logEvent(TrackingEvent.ORDER_INFO.label,
                param.getKey(),
                param.getName());
    }

    @Override
    public void trackSettingValue(SettingValue param, String value) {
        // Shares the "Sidebar" event with switch changes; only the key, Value or Switch state,
        // tells them apart.
        logEvent(TrackingEvent.SIDEBAR.label,
                param.getKey(),
                param.formatValue(value));
    }

    @Override
    public void trackMapMode(MapModeClick param) {
        logEvent(TrackingEvent.MAP_TRACKING_MODE.label,
                param.getKey(),
                param.getName());
    }

    @Override
    public void trackSettingSwitch(SettingSwitch param, boolean state) {
        logEvent(TrackingEvent.SIDEBAR.label,
                param.getKey(),
                param.formatSwitch(state));
    }

    @Override
    public void trackSid() {
        logEvent(TrackingEvent.SID.label,
                "",
                "");
    }
}
