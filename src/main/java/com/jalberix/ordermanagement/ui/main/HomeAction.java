package com.jalberix.ordermanagement.ui.main;

/**
 * What the home screen does once the orders it asked for have arrived.
 */
public enum HomeAction {
    /**
     * Stored inside the Serializable HomeEvent, where enum constants are written by name, so
     * renaming one breaks stored events.
     */
    SHOW_ORDER_INFO,
    SHOW_CANCEL_ROUTE_DIALOG,
    SHOW_ROUTE,
    SHOW_CHAT
}
