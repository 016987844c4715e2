package com.jalberix.wiatag.core.protocol;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.nio.charset.Charset;
import java.util.List;

/**
 * Splits the server's stream into frames framed like requests:
 * int32 length (= body + 2) | u8 id | u8 type | body.
 * <ul>
 * <li>A reply has the request flag 0x10 clear, echoes the id of the request it answers and carries
 * one result byte: the auth result code (type 1/7) or the count of accepted messages (type 5).
 * It is passed on only when it answers the packet last written (setPacket).</li>
 * <li>A frame with the 0x10 flag set is a command from the server; its body is UTF-8 text, given
 * to the ServerCommandHandler and not passed on.</li>
 * </ul>
 */
public class PacketDecoder extends ByteToMessageDecoder {
    private final ServerCommandHandler commandHandler;
    private Packet packet;

    public PacketDecoder(ServerCommandHandler commandHandler) {
        this.commandHandler = commandHandler;
    }

    /**
     * The request now awaiting its reply; null when none is.
     */
    public void setPacket(Packet packet) {
        this.packet = packet;
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
        // Waits until the whole frame is buffered; ByteToMessageDecoder calls again when more
        // bytes arrive.
        if (in.readableBytes() < 6 || in.readableBytes() < 4 + in.getInt(in.readerIndex())) {
            return;
        }
        byte[] header = new byte[6];
        // getInt peeks without moving the reader index; the length counts the id and type bytes,
        // hence minus 2.
        byte[] body = new byte[in.getInt(in.readerIndex()) - 2];
        in.readBytes(header);
        in.readBytes(body);

        // Commands are handled here and never reach the pending-request check.
        if ((header[5] & 0x10) != 0) {
            commandHandler.handleCommand(new String(body, Charset.forName("UTF-8")));
            return;
        }

        Packet.NoBodyBuilder builder = new Packet.NoBodyBuilder();
        builder.id = header[4];
        builder.type = header[5];
        builder.header = header;
        builder.body = body;
        Packet reply = new Packet(builder);
        reply.setSize(body.length);
        if (body.length > 0) {
            reply.setResultCode(body[0]);
        }

        // Unmatched replies are dropped, so a late answer to an older request cannot satisfy the
        // current one.
        if (packet == null || packet.getId() != reply.getId()) {
            NCLog.log("reply to no pending request dropped: " + reply);
            return;
        }
        // Cleared so that a duplicate reply with the same id is dropped.
        packet = null;
        out.add(reply);
    }
}
