/*
 * When run, asks the home activity to show details for the route id given at construction.
 */
package com.jalberix.ordermanagement.ui.main;

class ShowRouteInfoTask extends HomeTask {
    private final long routeId;

    ShowRouteInfoTask(HomeActivity activity, long routeId) {
        super(activity);
        this.routeId = routeId;
    }

    @Override
    public void run() {
        activity.showRouteInfo(routeId);
    }
}
