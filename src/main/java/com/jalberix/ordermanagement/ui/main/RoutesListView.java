/*
 * Display contract for the routes list: a loading state, or routes keyed by id with one selected.
 */
package com.jalberix.ordermanagement.ui.main;

import com.jalberix.ordermanagement.model.order.Order;

import java.util.List;
import java.util.Map;

public interface RoutesListView
{
    void showLoading();

    void showRoutes(Map<Long, List<Order>> routes, long selectedRouteId);
}
