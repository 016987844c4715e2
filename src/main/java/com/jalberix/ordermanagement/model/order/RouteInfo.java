/*
 * Gson-mapped route summary whose JSON keys "f" and "n" differ from the field names flags and
 * name. All fields are boxed, so any key missing from the JSON leaves null rather than 0.
 */
package com.jalberix.ordermanagement.model.order;

import com.google.gson.annotations.SerializedName;

public final class RouteInfo {
    @SerializedName("f")
    private Long flags;
    @SerializedName("id")
    private Long id;
    @SerializedName("n")
    private String name;
    @SerializedName("uid")
    private Long uid;

    public RouteInfo(Long id, String name, Long uid, Long flags) {
        this.id = id;
        this.name = name;
        this.uid = uid;
        this.flags = flags;
    }

    public final Long getFlags() {
        return this.flags;
    }

    public final Long getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final Long getUid() {
        return this.uid;
    }

    public final void setFlags(Long flags) {
        this.flags = flags;
    }

    public final void setId(Long id) {
        this.id = id;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setUid(Long uid) {
        this.uid = uid;
    }

    /**
     * All four values start as null; Gson fills those present in the input.
     */
    public RouteInfo() {
        this(null, null, null, null);
    }
}
