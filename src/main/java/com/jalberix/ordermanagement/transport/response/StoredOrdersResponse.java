/*
 * A plain result holder: the task that reads stored orders fills it through the setters, and the
 * home screen reads it back through the getters. Nothing is computed here, so each getter returns
 * only what was set, or null or 0 if nothing was set.
 */
package com.jalberix.ordermanagement.transport.response;

import com.jalberix.ordermanagement.model.order.Order;
import com.jalberix.ordermanagement.transport.task.TaskResult;
import com.jalberix.ordermanagement.ui.main.HomeEvent;

import java.util.List;
import java.util.Map;

/**
 * Orders from local storage grouped by route id, the active route, and the event that asked.
 */
public class StoredOrdersResponse extends TaskResult {
    private long activeRouteId;
    private Map<Long, List<Order>> ordersByRoute;
    /**
     * The HomeEvent that started the load, kept so its action can run once the orders are in.
     */
    private HomeEvent filter;

    public void setActiveRouteId(long activeRouteId) {
        this.activeRouteId = activeRouteId;
    }

    public void setOrdersByRoute(Map<Long, List<Order>> ordersByRoute) {
        this.ordersByRoute = ordersByRoute;
    }

    public void setFilter(HomeEvent filter) {
        this.filter = filter;
    }

    public long getRouteId() {
        return activeRouteId;
    }

    public Map<Long, List<Order>> getOrdersByRoute() {
        return ordersByRoute;
    }

    /**
     * Returns the value given to setFilter; the two names refer to the same field.
     */
    public HomeEvent getEvent() {
        return filter;
    }
}
