package com.jalberix.ordermanagement.ui.main;

/**
 * Deferred action that opens the detail of an order in a route.
 */
class ShowOrderDetailTask extends HomeTask {
    private final long orderId;
    private final long routeId;

    /**
     * Both ids are kept until run, so the activity can open the order within its route.
     */
    ShowOrderDetailTask(HomeActivity activity, long orderId, long routeId) {
        super(activity);
        this.orderId = orderId;
        this.routeId = routeId;
    }

    @Override
    public void run() {
        activity.showOrderDetail(orderId, routeId);
    }
}
