package com.jalberix.wiatag.core.protocol;

/**
 * Callbacks run on the network and executor threads, not on any particular UI thread.
 */
public interface NettyClientObserver {
    void onConnected();
    void onConnectFailed();
    void onDisconnected();
    void onSendFailed();
    void onPacketReceived(Packet packet);
}
