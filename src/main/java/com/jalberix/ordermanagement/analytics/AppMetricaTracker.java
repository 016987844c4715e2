/*
 * Sends app analytics events to the Flurry SDK through a single lazily built instance. The
 * constructor starts the agent with one of two API keys, chosen by CommonUtils.isLegacyMode().
 * Each public track method picks a TrackingEvent and, for most calls, a one-entry parameter map
 * built from the enum it receives. The map helpers return null when the param is null, and
 * reportEventWithParams then drops the event. Callers get the instance from obtain, which goes
 * through Factory.
 */
package com.jalberix.ordermanagement.analytics;

import android.content.Context;

import com.jalberix.ordermanagement.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import com.flurry.android.FlurryAgent;

public final class AppMetricaTracker implements EventTracker {
    private static AppMetricaTracker instance;
    public static final AppMetricaTracker.Factory FACTORY = new AppMetricaTracker.Factory();
    /**
     * Every helper and report method checks this flag, so while it is false nothing is built or
     * sent.
     */
    private static boolean enabled = true;

    private AppMetricaTracker(Context context) {
        // The agent is started only once, when the singleton is first built, because
        // Factory.create constructs this class only while no instance is stored.
        if (enabled) {
            if (CommonUtils.isLegacyMode()) {
                new FlurryAgent.Builder().withLogEnabled(true).build(context, "LEGACY_ANALYTICS_API_KEY");
            } else {
                new FlurryAgent.Builder().withLogEnabled(true).build(context, "ANALYTICS_API_KEY");
            }
        }
    }

    /**
     * Returns null until create or setInstance has stored an instance.
     */
    public static final AppMetricaTracker getInstance() {
        return instance;
    }

    public static final void setInstance(AppMetricaTracker tracker) {
        instance = tracker;
    }

    /**
     * Sends just the event label with no parameters, for example "map_long_click" for a long tap
     * on the map.
     */
    private void reportEvent(TrackingEvent event) {
        if (enabled && event != null) {
            FlurryAgent.logEvent(event.label);
        }
    }

    /**
     * A null params map means the helper had no param or the tracker is disabled, so the whole
     * event is skipped rather than sent without its detail.
     */
    private void reportEventWithParams(TrackingEvent event, Map<String, String> params) {
        if (enabled && event != null && params != null) {
            FlurryAgent.logEvent(event.label, params);
        }
    }

    private HashMap<String, String> clickParams(final ClickParam param) {
        // Uses an anonymous HashMap subclass whose initializer adds one entry; for
        // ChatClick.SEND_FILE this gives {"Click": "Send file"}.
        return enabled && param != null ? new HashMap<String, String>() {{
            put(param.getKey(), param.getName());
        }} : null;
    }

    private Map<String, String> switchParams(final SwitchParam param, final boolean state) {
        return enabled && param != null ? new HashMap<String, String>() {{
            // For SettingSwitch.TRACKER_MODE and true this gives {"Switch state": "Tracker mode
            // ON"}.
            put(param.getKey(), param.formatSwitch(state));
        }} : null;
    }

    private Map<String, String> valueParams(final ValueParam param, final String value) {
        return enabled && param != null ? new HashMap<String, String>() {{
            put(param.getKey(), param.formatValue(value));
        }} : null;
    }

    @Override
    public void trackOrderListAction(OrderListClick param) {
        reportEventWithParams(TrackingEvent.ORDER_LIST_ACTION, clickParams(param));
    }

    @Override
    public void trackMapLongTap() {
        reportEvent(TrackingEvent.MAP_LONG_TAP);
    }

    @Override
    public void trackChat(ChatClick param) {
        reportEventWithParams(TrackingEvent.CHAT, clickParams(param));
    }

    @Override
    public void trackOrderInfo(OrderAction param, ConfirmMethod value) {
        // The ConfirmMethod is turned into text first, so CONFIRM with SIGN is sent as "Order
        // info" with {"Value": "Confirm Sign"}.
        reportEventWithParams(TrackingEvent.ORDER_INFO, valueParams(param, value.getName()));
    }

    @Override
    public void trackSidebarClick(SidebarClick param) {
        reportEventWithParams(TrackingEvent.SIDEBAR, clickParams(param));
    }

    @Override
    public void trackOrderClick(OrderClick param) {
        // Order-detail clicks are reported under the same "Order info" event as order actions, and
        // are told apart only by their "Click" key.
        reportEventWithParams(TrackingEvent.ORDER_INFO, clickParams(param));
    }

    @Override
    public void trackSettingValue(SettingValue param, String value) {
        reportEventWithParams(TrackingEvent.SIDEBAR, valueParams(param, value));
    }

    @Override
    public void trackMapMode(MapModeClick param) {
        reportEventWithParams(TrackingEvent.MAP_TRACKING_MODE, clickParams(param));
    }

    @Override
    public void trackSettingSwitch(SettingSwitch param, boolean state) {
        reportEventWithParams(TrackingEvent.SIDEBAR, switchParams(param, state));
    }

    @Override
    public void trackSid() {
        reportEvent(TrackingEvent.SID);
    }

    /**
     * The context matters only on the first call; later calls return the existing instance and
     * ignore it.
     */
    public static final AppMetricaTracker obtain(Context context) {
        return FACTORY.create(context);
    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * Builds the tracker only when none is stored; otherwise it returns the stored one, which
         * may have been set through setInstance.
         */
        public final AppMetricaTracker create(Context context) {
            if (AppMetricaTracker.getInstance() == null) {
                AppMetricaTracker.setInstance(new AppMetricaTracker(context));
            }
            return AppMetricaTracker.getInstance();
        }
    }
}
