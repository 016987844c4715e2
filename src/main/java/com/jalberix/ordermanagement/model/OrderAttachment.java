/*
 * Attachment of an order. The name comes from the JSON key n, while url and isLocal are set in
 * code; the default constructor leaves isLocal false. The attachment adapter loads a local
 * attachment from its url as a file path and a remote one by its name.
 */
package com.jalberix.ordermanagement.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderAttachment implements Serializable {

    @SerializedName("n")
    private String name;

    private String url;
    private boolean isLocal = false;

    public OrderAttachment() {

    }

    public OrderAttachment(boolean isLocal){
        this.isLocal = isLocal;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setUrl(final String url) {
        this.url = url;
    }
}
