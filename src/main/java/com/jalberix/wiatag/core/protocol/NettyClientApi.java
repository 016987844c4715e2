/*
 * The contract for a packet client: connect with an observer and a command handler, send packets,
 * and disconnect.
 */
package com.jalberix.wiatag.core.protocol;

public interface NettyClientApi {
    void connect(String host, int port, NettyClientObserver o,
                 ServerCommandHandler commandHandler);
    void disconnect();
    void sendPacket(Packet packet);
}
