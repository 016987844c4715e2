/*
 * Declares the analytics calls the app makes and the enums that describe each event and its
 * detail. TrackingEvent supplies the event name, and each parameter enum supplies a key and text
 * for the value. Clicks send their label under "Click". Setting values and order actions send
 * "label value" under "Value", and switches send "label ON" or "label OFF" under "Switch state".
 * Implementations combine these: for example, a sidebar switch becomes event "Sidebar" with
 * {"Switch state": "Notifications OFF"}.
 */
package com.jalberix.ordermanagement.analytics;

public interface EventTracker {

    // general order list
    void trackOrderListAction(OrderListClick param);

    void trackMapLongTap();

    void trackChat(ChatClick param);

    void trackOrderInfo(OrderAction param, ConfirmMethod value);

    void trackSidebarClick(SidebarClick param);

    // order details view
    void trackOrderClick(OrderClick param);

    void trackSettingValue(SettingValue param, String value);

    // map tracking mode click
    void trackMapMode(MapModeClick param);

    void trackSettingSwitch(SettingSwitch param, boolean state);

    void trackSid();

    /**
     * Event names sent to the analytics backends; a constant's label is the exact string that gets
     * reported.
     */
    enum TrackingEvent {

        SID("Sid"),
        CURRENT_ROUTE("active_route_button"),
        SIDEBAR("Sidebar"),
        CHAT("Chat"),
        ORDER_LIST_ACTION("Order list action"),
        ORDER_INFO("Order info"),
        MAP_TRACKING_MODE("Map tracking mode"),
        MAP_LONG_TAP("map_long_click");

        /**
         * Package-private so the trackers in this package can read the event name directly.
         */
        final String label;

        TrackingEvent(String label) {
            this.label = label;
        }

    }

    /**
     * A clicked element, reported as its key paired with its name.
     */
    interface ClickParam {
        String getKey();

        String getName();
    }

    /**
     * A setting or action whose reported text is built from a caller-supplied value.
     */
    interface ValueParam {
        String formatValue(String value);

        String getKey();
    }

    /**
     * A toggle whose reported text depends on its on/off state.
     */
    interface SwitchParam {
        String formatSwitch(boolean state);

        String getKey();
    }

    enum MapModeClick implements ClickParam {
        UNIT("Unit"),
        ORDERS("Orders"),
        UNIT_FREE("Unit free");

        private final String label;

        MapModeClick(String description) {
            this.label = description;
        }

        @Override
        public String getName() {
            return label;
        }

        @Override
        public String getKey() {
            // Every click enum uses the key "Click", so the event name is what separates map,
            // sidebar, chat and order clicks.
            return "Click";
        }
    }

    enum SidebarClick implements ClickParam {
        HELP("Help"),
        LOGOUT("Logout");

        private final String label;

        SidebarClick(String description) {
            this.label = description;
        }

        @Override
        public String getName() {
            return label;
        }

        @Override
        public String getKey() {
            return "Click";
        }

    }

    enum ChatClick implements ClickParam {
        CHAT_BUTTON("Chat button"),
        SEND_TEXT("Send text"),
        SEND_FILE("Send file");

        private final String label;

        ChatClick(String description) {
            this.label = description;
        }

        @Override
        public String getName() {
            return label;
        }

        @Override
        public String getKey() {
            return "Click";
        }
    }

    enum OrderListClick implements ClickParam {
        DETAILS("Details"),
        CONFIRM("Confirm"),
        REJECT("Reject"),
        NAVIGATE_TO("navigate_to"),
        CALL("Call");

        private final String label;

        OrderListClick(String description) {
            this.label = description;
        }

        @Override
        public String getName() {
            return label;
        }

        @Override
        public String getKey() {
            return "Click";
        }
    }

    enum OrderClick implements ClickParam {
        FLIP("Flip"),
        CLICK_TOP("Top"),
        CLICK_BOTTOM("Bottom"),
        CONFIRM("Confirm"),
        REJECT("Reject"),
        CALL("Call");

        private final String label;

        OrderClick(String description) {
            this.label = description;
        }

        @Override
        public String getName() {
            return label;
        }

        @Override
        public String getKey() {
            return "Click";
        }
    }

    enum SettingValue implements ValueParam {
        MAP_LAYER("Layer"),
        PHOTO_QUALITY("Photo quality"),
        NOTIFICATION_SOUND("Notification sound");

        private final String label;

        SettingValue(String description) {
            this.label = description;
        }

        @Override
        public String formatValue(String value) {
            // The value is upper-cased with the default locale, so MAP_LAYER with "satellite"
            // gives "Layer SATELLITE"; a null value throws NullPointerException.
            return label + " " + value.toUpperCase();
        }

        @Override
        public String getKey() {
            return "Value";
        }
    }

    enum SettingSwitch implements SwitchParam {
        TRACKER_MODE("Tracker mode"),
        NOTIFICATION_STATUS("Notifications"),
        ADMIN_STATUS("Admin passowrd");

        private final String label;

        SettingSwitch(String description) {
            this.label = description;
        }

        @Override
        public String formatSwitch(boolean state) {
            // For example, NOTIFICATION_STATUS with false gives "Notifications OFF".
            return label + " " + (state ? "ON" : "OFF");
        }

        @Override
        public String getKey() {
            return "Switch state";
        }

    }

    enum OrderAction implements ValueParam {
        CONFIRM("Confirm"),
        REJECT("Reject");


        private final String label;

        OrderAction(String description) {
            this.label = description;
        }


        /**
         * Example: CONFIRM with "Photo" gives "Confirm Photo".
         */
        @Override
        public String formatValue(String s) {
            return label + " " + s;
        }


        @Override
        public String getKey() {
            return "Value";
        }
    }

    /**
     * Not a parameter type itself; its name is passed to OrderAction.formatValue to describe how
     * an order was confirmed.
     */
    enum ConfirmMethod {
        PHOTO("Photo"),
        GALLERY("Gallety"),
        SIGN("Sign");


        private final String label;

        ConfirmMethod(String description) {
            this.label = description;
        }

        public String getName() {
            return label;
        }


    }
}
