/*
 * An immutable, Serializable record of what the home screen should do, which route or order it
 * concerns, and an optional message. It is only built through HomeEventBuilder, and being
 * Serializable lets it travel inside a request and come back in its result.
 */
package com.jalberix.ordermanagement.ui.main;

import java.io.Serializable;

/**
 * An action for the home screen carried through an order request and handed back with its result.
 */
public class HomeEvent implements Serializable {
    private final HomeAction action;
    private final long routeId;
    private final long orderId;
    private final String message;

    /**
     * Private, so every instance comes from HomeEventBuilder.build.
     */
    private HomeEvent(HomeAction action, long routeId, long orderId, String message) {
        this.action = action;
        this.routeId = routeId;
        this.orderId = orderId;
        this.message = message;
    }

    public HomeAction getAction() {
        return action;
    }

    public long getRouteId() {
        return routeId;
    }

    public long getOrderId() {
        return orderId;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Any field left unset keeps its default: action and message stay null, and routeId and
     * orderId stay 0. Callers must set the ids their action needs.
     */
    public static class HomeEventBuilder {
        private HomeAction action;
        private long routeId;
        private long orderId;
        private String message;

        public HomeEventBuilder setAction(HomeAction action) {
            this.action = action;
            return this;
        }

        public HomeEventBuilder setRouteId(long routeId) {
            this.routeId = routeId;
            return this;
        }

        public HomeEventBuilder setOrderId(long orderId) {
            this.orderId = orderId;
            return this;
        }

        public HomeEventBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Copies the current values into a new event, so the builder can be changed and built
         * again without affecting earlier events.
         */
        public HomeEvent build() {
            return new HomeEvent(action, routeId, orderId, message);
        }
    }
}
