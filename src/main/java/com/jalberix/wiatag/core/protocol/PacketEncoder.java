package com.jalberix.wiatag.core.protocol;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * Writes a request packet as it was built: the 6-byte header, then the body.
 */
public class PacketEncoder extends MessageToByteEncoder<Packet> {
    @Override
    protected void encode(ChannelHandlerContext ctx, Packet packet, ByteBuf out) {
        // The body follows the header with nothing between them; no length or delimiter is added
        // here.
        out.writeBytes(packet.header);
        out.writeBytes(packet.body);
    }
}
