package com.jalberix.ordermanagement.fcm;

import c.b.c.z.b_2;

import java.io.Serializable;

/**
 * Push payload model. Fields are filled by the annotated short keys "t" and "p", so renaming a
 * field is harmless but changing a key string breaks parsing.
 */
public class MessageParams implements Serializable {

    @b_2("t")
    private String type;

    @b_2("p")
    private Params params;

    /**
     * Throws NullPointerException when the payload carried no "p" object; the same holds for the
     * other params getters.
     */
    public String getNotificationId() {
        return params.notificationId;
    }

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

        @b_2("nid")
        private String notificationId;

        @b_2("oid")
        private Long orderId;

        @b_2("rid")
        private Long routeId;


    }

}
