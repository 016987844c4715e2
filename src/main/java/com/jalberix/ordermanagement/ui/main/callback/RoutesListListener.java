package com.jalberix.ordermanagement.ui.main.callback;

/**
 * Told by the routes list when the driver taps a route.
 */
public interface RoutesListListener {
    /**
     * Called once per tap with the tapped route's id and the list's refresh flag.
     */
    void selectRoute(long routeId, boolean refresh);
}
