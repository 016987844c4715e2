/*
 * Both callbacks default to no-ops, so subclasses override only what they need.
 */
package com.jalberix.wiatag.core.connection;

public abstract class PacketSenderHandler {
    protected void onSuccess() {
    }

    protected void onFailure(byte errorType) {
    }
}
