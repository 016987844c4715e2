package com.jalberix.ordermanagement.model.order;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.List;

/**
 * Gson payload: one route under "route" and its orders under "orders".
 */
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
     * Kotlin default-argument constructor. Bit 1 replaces the route with null, bit 2 the list;
     * mask 3 leaves both null, which the no-arg constructor relies on.
     */
    public OrderRoutes(RouteInfo routeInfo, List list, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : routeInfo, (mask & 2) != 0 ? null : list);
    }

    public OrderRoutes() {
        this(null, null, 3, null);
    }
}
