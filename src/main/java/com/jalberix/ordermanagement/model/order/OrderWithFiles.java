/*
 * Gson-mapped wrapper pairing an Order, read from the "data" key, with a string-to-string map read
 * from "files".
 */
package com.jalberix.ordermanagement.model.order;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public final class OrderWithFiles {
    @SerializedName("files")
    private Map<String, String> files;
    @SerializedName("data")
    private Order order;

    public OrderWithFiles(Order order, Map<String, String> map) {
        this.order = order;
        this.files = map;
    }

    public final Map<String, String> getFiles() {
        return this.files;
    }

    public final Order getOrder() {
        return this.order;
    }

    public final void setFiles(Map<String, String> map) {
        this.files = map;
    }

    public final void setOrder(Order order) {
        this.order = order;
    }

    /**
     * Both fields stay null until set or filled by Gson, so callers must check getOrder and
     * getFiles for null.
     */
    public OrderWithFiles() {
        this(null, null);
    }
}
