/*
 * Parses a JSON array of orders, keeping nested JSON in String fields as raw text, and carries an
 * optional home filter. A result is usable only when the list parsed: a null list gets error code
 * -4, and getOrders throws rather than return null.
 */
package com.jalberix.ordermanagement.transport.response;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import com.jalberix.ordermanagement.model.order.Order;
import com.jalberix.ordermanagement.transport.task.TaskResult;
import com.jalberix.ordermanagement.ui.main.HomeEvent;

import java.lang.reflect.Type;
import java.util.List;

public class OrderListResponse extends TaskResult {

    private List<Order> orders;
    private HomeEvent filter;

    public OrderListResponse(String json, int errorCode) {
        if (errorCode == 0) {
            parseOrders(json);
        } else {
            error.code = errorCode;
        }
    }

    private void parseOrders(String json) {
        Gson gson = new GsonBuilder().registerTypeAdapter(String.class, new JsonDeserializer<String>() {
            @Override
            public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                return json.isJsonPrimitive() ? json.getAsString() : json.toString();
            }
        }).create();
        orders = gson.fromJson(json, new TypeToken<List<Order>>() {}.getType());
        // Gson returns null for empty input, for example, and that case is marked with -4.
        if (orders == null) {
            error.code = -4;
        }
    }

    public HomeEvent getFilter() {
        return filter;
    }

    /**
     * Check success first: an error reply or the no-argument constructor leaves orders null, and
     * this throws IllegalStateException.
     */
    public List<Order> getOrders() {
        if (orders == null) {
            throw new IllegalStateException("You cann't use not initialized field");
        }
        return orders;
    }

    public void setFilter(HomeEvent filter) {
        // A null filter is ignored, so an earlier one is kept.
        if (filter != null) {
            this.filter = filter;
        }
    }

    public OrderListResponse(){
    }

    public OrderListResponse(String response, ErrorWithReason errorWithReason) {
        if (errorWithReason.code == 0) {
            parseOrders(response);
        } else {
            error = errorWithReason;
        }
    }

}
