/*
 * Gson-mapped pair of one route's summary and its orders, each order carrying its own file map,
 * read from the "route" and "orders" JSON keys.
 */
package com.jalberix.ordermanagement.model.order;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class OrderRoutes {
    @SerializedName("route")
    private RouteInfo route;
    @SerializedName("orders")
    private List<OrderWithFiles> ordersWithFiles;

    public OrderRoutes(RouteInfo routeInfo, List<OrderWithFiles> list) {
        this.route = routeInfo;
        this.ordersWithFiles = list;
    }

    public final List<OrderWithFiles> getOrdersWithFiles() {
        return this.ordersWithFiles;
    }

    public final RouteInfo getRoute() {
        return this.route;
    }

    public final void setOrdersWithFiles(List<OrderWithFiles> list) {
        this.ordersWithFiles = list;
    }

    public final void setRoute(RouteInfo routeInfo) {
        this.route = routeInfo;
    }

    /**
     * Leaves both fields null until they are set or filled by deserialization.
     */
    public OrderRoutes() {
        this(null, null);
    }
}
