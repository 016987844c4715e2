package com.jalberix.ordermanagement.ui.main;

/**
 * Deferred action that asks to cancel a route; the message is passed through for the dialog.
 */
class CancelRouteTask extends HomeTask {
    private final long routeId;
    private final String message;

    CancelRouteTask(HomeActivity activity, long routeId, String message) {
        super(activity);
        this.routeId = routeId;
        this.message = message;
    }

    @Override
    public void run() {
        // Only shows the dialog; the route is not cancelled here.
        activity.showCancelRouteDialog(routeId, message);
    }
}
