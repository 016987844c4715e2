/*
 * Builds the order view purely from local storage. Routes are loaded with empty order lists,
 * filled, and packed into a StoredOrdersResponse along with the active route id and the listener
 * as filter. fetchCached and execute do the same work, and execute never uses the ApiClient, so a
 * null api is accepted.
 */
package com.jalberix.ordermanagement.transport.request;

import android.content.Context;

import com.jalberix.ordermanagement.api.ApiClient;
import com.jalberix.ordermanagement.db.OrderStorage;
import com.jalberix.ordermanagement.model.order.Order;
import com.jalberix.ordermanagement.transport.response.StoredOrdersResponse;
import com.jalberix.ordermanagement.transport.task.DualSourceRequest;
import com.jalberix.ordermanagement.transport.task.RequestTask;
import com.jalberix.ordermanagement.transport.task.TaskResult;
import com.jalberix.ordermanagement.ui.main.HomeEvent;

import java.util.List;
import java.util.Map;

public class StoredOrdersRequest extends RequestTask implements DualSourceRequest {
    private final HomeEvent listener;

    public StoredOrdersRequest(HomeEvent listener) {
        this.listener = listener;
    }

    @Override
    public TaskResult fetchCached(Context context) {
        // Passing null works because execute ignores api; StrategyOrdersRequest calls execute the
        // same way.
        return execute(context, null);
    }

    @Override
    protected TaskResult execute(Context context, ApiClient api) {
        OrderStorage storage = OrderStorage.getInstance(context.getApplicationContext());
        Map<Long, List<Order>> routes = storage.getRoutesWithEmptyOrders();
        // The same map is later put into the response, so fillOrders must fill the lists in place
        // for the orders to appear.
        storage.fillOrders(routes);

        StoredOrdersResponse response = new StoredOrdersResponse();
        response.setActiveRouteId(storage.getActiveRouteId());
        response.setOrdersByRoute(routes);
        response.setFilter(listener);
        return response;
    }
}
