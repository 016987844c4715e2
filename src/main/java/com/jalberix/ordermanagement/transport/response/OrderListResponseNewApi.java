/*
 * Parses a JSON array of route groups, each pairing route info with orders and their file maps,
 * and flattens them into a plain order list on demand. getOrders copies each group's route name
 * into every order's route and sets each order's file count from its file map. The returned orders
 * therefore carry the same fields as those in the older list reply. A null parse result gets error
 * code -4 and makes getOrders throw.
 */
package com.jalberix.ordermanagement.transport.response;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import com.jalberix.ordermanagement.model.order.Order;
import com.jalberix.ordermanagement.model.order.OrderRoutes;
import com.jalberix.ordermanagement.model.order.OrderWithFiles;
import com.jalberix.ordermanagement.model.order.Params;
import com.jalberix.ordermanagement.model.order.Route;
import com.jalberix.ordermanagement.model.order.RouteInfo;
import com.jalberix.ordermanagement.transport.task.TaskResult;
import com.jalberix.ordermanagement.ui.main.HomeEvent;

import org.jetbrains.annotations.NotNull;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class OrderListResponseNewApi extends TaskResult {

    private List<OrderRoutes> routes;
    private HomeEvent filter;

    public OrderListResponseNewApi(String json, int errorCode) {
        if (errorCode == 0) {
            parseRoutes(json);
        } else {
            error.code = errorCode;
        }
    }

    private void parseRoutes(String json) {
        // Non-primitive JSON in String fields is kept as raw text.
        Gson gson = new GsonBuilder().registerTypeAdapter(String.class, new JsonDeserializer<String>() {
            @Override
            public String deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) {
                return jsonElement.isJsonPrimitive() ? jsonElement.getAsString() : jsonElement.toString();
            }
        }).create();
        routes = gson.fromJson(json, new TypeToken<List<? extends OrderRoutes>>() {
        }.getType());
        if (routes == null) {
            error.code = -4;
        }
    }

    public final HomeEvent getFilter() {
        return filter;
    }

    /**
     * Builds a new list on each call but updates the Order objects held in routes in place, so
     * repeated calls set the same values again. Example: two groups with three and two non-null
     * orders give five orders, in group order.
     */
    public final List<Order> getOrders() {
        if (routes == null) {
            throw new IllegalStateException("You cann't use not initialized field");
        }
        List<Order> orders = new ArrayList<>();
        if (routes != null) {
            for (OrderRoutes orderRoutes : routes) {
                for (OrderWithFiles orderWithFiles : orderRoutes.getOrdersWithFiles()) {
                    Order order = orderWithFiles.getOrder();
                    // Groups may contain entries without an order; those are dropped.
                    if (order == null) {
                        continue;
                    }
                    Map<String, String> files = orderWithFiles.getFiles();
                    // A missing file map counts as zero files; a map with three entries gives a
                    // count of three.
                    order.setFileCount(files != null ? files.size() : 0);
                    Params params = order.getP();
                    if (params != null) {
                        Route route = params.getR();
                        if (route != null) {
                            RouteInfo routeInfo = orderRoutes.getRoute();
                            String name = routeInfo != null ? routeInfo.getName() : null;
                            // A missing route info or name writes an empty name, never null.
                            if (name == null) {
                                name = "";
                            }
                            route.setN(name);
                        }
                    }

                    orders.add(order);

                }
            }
        }
        return orders;
    }

    /**
     * Ignores null, keeping any earlier filter.
     */
    public final void setFilter(HomeEvent filter) {
        if (filter != null) {
            this.filter = filter;
        }
    }

    public OrderListResponseNewApi(@NotNull String response, @NotNull ErrorWithReason errorWithReason) {
        if (errorWithReason.code == 0) {
            this.parseRoutes(response);
        } else {
            this.error = errorWithReason;
        }

    }

    public OrderListResponseNewApi() {
    }

}
