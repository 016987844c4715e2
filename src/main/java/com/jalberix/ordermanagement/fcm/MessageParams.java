/*
 * Holds a push message payload mapped from JSON by Gson. The message type comes from "t", and the
 * IDs come from the nested "p" object. The getters read through that nested object.
 */
package com.jalberix.ordermanagement.fcm;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MessageParams implements Serializable {

    @SerializedName("t")
    private String type;

    @SerializedName("p")
    private Params params;

    /**
     * Throws NullPointerException if the payload had no "p" object; the same holds for the other
     * ID getters.
     */
    public String getNotificationId() {
        return params.notificationId;
    }

    /**
     * Boxed Long, so an ID missing from "p" comes back as null rather than zero.
     */
    public Long getOrderId() {
        return params.orderId;
    }

    public Long getRouteId() {
        return params.routeId;
    }

    public String getType() {
        return type;
    }

    private class Params implements Serializable {

        @SerializedName("nid")
        private String notificationId;

        @SerializedName("oid")
        private Long orderId;

        @SerializedName("rid")
        private Long routeId;


    }

}
