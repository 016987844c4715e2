/*
 * Refreshes the order list from the server and replaces the stored orders with it.
 * AppCompatibilityChecker chooses between the order-list call and the route-based call, each with
 * its own response type. fetchCached returns a newly built response of the matching type without
 * reading storage. On success the listener becomes the response filter, the update time is
 * recorded, and OrderStorage's orders are replaced as a whole.
 */
package com.jalberix.ordermanagement.transport.request;

import android.content.Context;

import com.jalberix.ordermanagement.OrderApp;
import com.jalberix.ordermanagement.SettingsStore;
import com.jalberix.ordermanagement.api.ApiClient;
import com.jalberix.ordermanagement.db.OrderStorage;
import com.jalberix.ordermanagement.util.AppCompatibilityChecker;
import com.jalberix.ordermanagement.model.order.Order;
import com.jalberix.ordermanagement.transport.response.OrderListResponse;
import com.jalberix.ordermanagement.transport.response.OrderListResponseNewApi;
import com.jalberix.ordermanagement.transport.task.DualSourceRequest;
import com.jalberix.ordermanagement.transport.task.TaskResult;
import com.jalberix.ordermanagement.ui.main.HomeEvent;

import java.util.List;

public class OrderListRequest extends ReloginRequest implements DualSourceRequest {
    /**
     * Passed to setFilter on each successful response.
     */
    private final HomeEvent listener;

    public OrderListRequest(HomeEvent listener) {
        this.listener = listener;
    }

    @Override
    public TaskResult fetchCached(Context context) {
        // Same check as sendRequest, so the cached and network results share a response type.
        if (AppCompatibilityChecker.isCompatibleVersion(OrderApp.getSettingsStore(context))) {
            return new OrderListResponse();
        }
        return new OrderListResponseNewApi();
    }

    @Override
    public TaskResult sendRequest(Context context, ApiClient api) {
        final SettingsStore store = OrderApp.getSettingsStore(context);
        final String phone = store.getPhoneNumber();
        final String password = store.getPassword();
        final String sid = store.getSid();

        if (AppCompatibilityChecker.isCompatibleVersion(store)) {
            final OrderListResponse response = api.getOrderList(context, phone, password, sid);

            if (response.isSuccess()) {
                // The orders are taken before setFilter runs, and this list is what replaceOrders
                // stores.
                List<Order> orders = response.getOrders();

                response.setFilter(listener);

                if (response.isSuccess()) {
                    // Stored in milliseconds; StrategyOrdersRequest measures freshness from this
                    // value.
                    OrderApp.getSettingsStore(context).setLastOrderUpdateTime(System.currentTimeMillis());
                    OrderStorage.getInstance(context).replaceOrders(orders);
                }
            }

            return response;
        } else {
            // Same steps as the branch above, but with the route-based call and its response type.
            final OrderListResponseNewApi response = api.getOrderRoutes(context, phone, password, sid);

            if (response.isSuccess()) {
                List<Order> orders = response.getOrders();

                response.setFilter(listener);

                if (response.isSuccess()) {
                    OrderApp.getSettingsStore(context).setLastOrderUpdateTime(System.currentTimeMillis());
                    OrderStorage.getInstance(context).replaceOrders(orders);
                }
            }

            return response;
        }
    }
}
