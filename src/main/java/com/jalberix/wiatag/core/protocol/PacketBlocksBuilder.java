package com.jalberix.wiatag.core.protocol;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Encodes one message of a batch. The message carries its own length, so messages can be joined
 * with no separator (big-endian throughout):
 * <pre>
 * int32 length of what follows | int32 id (fix time, s) | u8 flags (bit 0: enableFlag) | block*
 * block: u8 type | int32 payload length | payload
 *   1 position (PositionBlock)     2 LBS (LbsBlock)            3 text, UTF-8
 *   4 accuracy, float32            5 code, u8
 *   6 string param: name UTF-8, 0, value UTF-8
 *   7 int param:    name UTF-8, 0, int32
 *   8 binary:       name UTF-8, 0, bytes
 * </pre>
 */
public class PacketBlocksBuilder {
    public static final byte BLOCK_POSITION = 1;
    public static final byte BLOCK_LBS = 2;
    public static final byte BLOCK_TEXT = 3;
    public static final byte BLOCK_ACCURACY = 4;
    public static final byte BLOCK_CODE = 5;
    public static final byte BLOCK_STRING_PARAM = 6;
    public static final byte BLOCK_INT_PARAM = 7;
    public static final byte BLOCK_BINARY = 8;

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private int packetId;
    private byte flags;
    private PositionBlock position;
    private LbsBlock lbs;
    private String text;
    /**
     * Boxed so that null marks an unset block; such blocks are left out of the message.
     */
    private Float accuracy;
    private Byte code;
    /**
     * Parameter and binary blocks, in the order they were put.
     */
    private final ByteArrayOutputStream namedBlocks = new ByteArrayOutputStream();

    public PacketBlocksBuilder setPacketId(int packetId) {
        this.packetId = packetId;
        return this;
    }

    public PacketBlocksBuilder setPosition(PositionBlock position) {
        this.position = position;
        return this;
    }

    public PacketBlocksBuilder setLbs(LbsBlock lbs) {
        this.lbs = lbs;
        return this;
    }

    public PacketBlocksBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public PacketBlocksBuilder setAccuracy(float accuracy) {
        this.accuracy = accuracy;
        return this;
    }

    public PacketBlocksBuilder setCode(byte code) {
        this.code = code;
        return this;
    }

    public PacketBlocksBuilder enableFlag() {
        // Only bit 0 is ever set, and calling this again changes nothing.
        flags |= 1;
        return this;
    }

    public PacketBlocksBuilder putString(String name, String value) {
        // Named blocks are encoded at once, so later changes to the arguments are not seen; a null
        // value throws.
        writeBlock(namedBlocks, BLOCK_STRING_PARAM, named(name, value.getBytes(UTF_8)));
        return this;
    }

    public PacketBlocksBuilder putInt(String name, int value) {
        writeBlock(namedBlocks, BLOCK_INT_PARAM, named(name, ByteBuffer.allocate(4).putInt(value).array()));
        return this;
    }

    public PacketBlocksBuilder setBytes(String name, byte[] bytes) {
        writeBlock(namedBlocks, BLOCK_BINARY, named(name, bytes));
        return this;
    }

    /**
     * Fixed blocks go in type order 1 to 5, then the named ones as they were put; encoding twice
     * gives the same bytes.
     */
    public byte[] encode() {
        ByteArrayOutputStream blocks = new ByteArrayOutputStream();
        if (position != null) {
            writeBlock(blocks, BLOCK_POSITION, position.toBytes());
        }
        if (lbs != null) {
            writeBlock(blocks, BLOCK_LBS, lbs.toBytes());
        }
        if (text != null) {
            writeBlock(blocks, BLOCK_TEXT, text.getBytes(UTF_8));
        }
        if (accuracy != null) {
            writeBlock(blocks, BLOCK_ACCURACY, ByteBuffer.allocate(4).putFloat(accuracy).array());
        }
        if (code != null) {
            writeBlock(blocks, BLOCK_CODE, new byte[]{code});
        }
        byte[] named = namedBlocks.toByteArray();
        blocks.write(named, 0, named.length);

        byte[] body = blocks.toByteArray();
        // The length excludes its own 4 bytes: an empty message is 9 bytes with a length field of
        // 5.
        return ByteBuffer.allocate(4 + 4 + 1 + body.length)
                .putInt(4 + 1 + body.length)
                .putInt(packetId)
                .put(flags)
                .put(body)
                .array();
    }

    private static byte[] named(String name, byte[] value) {
        byte[] nameBytes = name.getBytes(UTF_8);
        // The 0 byte ends the name, so names must not contain U+0000; name "a" with an int value
        // gives 6 bytes.
        return ByteBuffer.allocate(nameBytes.length + 1 + value.length)
                .put(nameBytes).put((byte) 0).put(value).array();
    }

    private static void writeBlock(ByteArrayOutputStream out, byte type, byte[] payload) {
        out.write(type);
        // Every block header is 5 bytes: the type and a big-endian int32 payload length.
        byte[] length = ByteBuffer.allocate(4).putInt(payload.length).array();
        out.write(length, 0, length.length);
        out.write(payload, 0, payload.length);
    }
}
