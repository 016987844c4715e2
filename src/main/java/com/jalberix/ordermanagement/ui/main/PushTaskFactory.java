/*
 * Maps a push message's type string to a Runnable that HomeActivity runs later. When the converter
 * returns null, and for chat messages, the task does nothing.
 */
package com.jalberix.ordermanagement.ui.main;

import com.jalberix.ordermanagement.fcm.MessageParams;
import com.jalberix.ordermanagement.fcm.MessageType;
import com.jalberix.ordermanagement.fcm.StringToMessageTypeConverter;

/**
 * Turns a push message into the home screen action it asks for: a route, an order, or the route
 * cancel dialog.
 */
public final class PushTaskFactory {

    private PushTaskFactory() {
    }

    public static Runnable createTask(HomeActivity activity, MessageParams params) {
        MessageType type = new StringToMessageTypeConverter().convert(params.getType());
        if (type == null) {
            return () -> { };
        }
        switch (type) {
            case NEW_ROUTE:
            case UPDATE_ROUTE:
            case VIOLATION_ROUTE:
                return new ShowRouteInfoTask(activity, params.getRouteId());
            case CANCEL_ROUTE:
                return new CancelRouteTask(activity, params.getRouteId(), params.getNotificationId());
            case NEW_MESSAGE:
                return () -> { };
            // Any other MessageType value falls through to here and opens an order detail, using
            // both the order id and the route id.
            default:
                return new ShowOrderDetailTask(activity, params.getOrderId(), params.getRouteId());
        }
    }
}
