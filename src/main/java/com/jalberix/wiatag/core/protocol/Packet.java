/*
 * A protocol packet with a 6-byte header and a body, created through builders. Each builder that
 * defines build fills the header and body and calls the Packet constructor, which takes the id,
 * type, header and body. The result code, size and session id are set through setters after
 * construction. getPacketResult and describeResult turn a packet's type plus result code into an
 * enum value or readable text. Only the compressed batch and auth builders define build here; the
 * remaining builder classes add nothing to the base builder.
 */
package com.jalberix.wiatag.core.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Random;

public class Packet {
    /**
     * Drawn at random by buildHeader and copied from the builder.
     */
    private byte id;
    private byte type;
    /**
     * Set through setResultCode and read together with type to choose a result.
     */
    private byte resultCode;
    private int sessionId;
    /**
     * Set through setSize; describeResult reports it only for type 0.
     */
    private int size;

    /**
     * Public arrays set in the constructor; toString prints them as hex.
     */
    public byte[] header;
    public byte[] body;

    /**
     * Takes the id and type that buildHeader stored; a builder that never called buildHeader gives
     * 0 for both.
     */
    public Packet(Builder builder) {
        this.id = builder.id;
        this.type = builder.type;
        this.header = builder.header;
        this.body = builder.body;
    }

    public static class RemoteControlBuilder extends Builder {
        protected RemoteControlBuilder() {
            super();
        }
    }

    public static class CompressedBatchDataBuilder extends Builder {
        private byte[] data;

        public CompressedBatchDataBuilder() {
            super();
        }

        /**
         * Rejects more than 255 entries, then joins the entries end to end with no length or
         * separator between them. Example: entries of 3 and 5 bytes give 8 bytes.
         */
        public CompressedBatchDataBuilder setBatchData(List<byte[]> batchData) {
            if (batchData.size() > 255) {
                throw new IllegalArgumentException();
            }
            
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try {
                // ByteArrayOutputStream.write(byte[]) is declared to throw IOException, hence the
                // try. Any exception is printed and leaves the bytes written so far.
                for (int i = 0; i < batchData.size(); i++) {
                    outputStream.write(batchData.get(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            data = outputStream.toByteArray();
            return this;
        }

        /**
         * setBatchData must come first. data is replaced by its compressed form, and the header
         * length is the compressed size.
         */
        public Packet build() {
            try {
                data = CompressUtils.compress(data);
                // compressed batch data packet
                this.header = buildHeader((byte) 5, data.length);
                this.body = data;
                return new Packet(this);
            } catch (IOException e) {
                e.printStackTrace();
                // Returns null when compression throws, so callers need a null check.
                return null;
            }
        }
    }

    public static class BatchDataBuilder extends Builder {
        public BatchDataBuilder() {
            super();
        }
    }

    public static class AuthDataBuilder extends Builder {
        public AuthDataBuilder() {
            super();
        }
    }

    public static class DataBuilder extends Builder {
        public DataBuilder() {
            super();
        }
    }

    public static class AuthBuilder extends Builder {
        private String login;
        private String password;
        private boolean secure = false;

        public AuthBuilder() {
            super();
        }

        /**
         * setCredentials must come first. The body is the UTF-8 login, a zero byte, the UTF-8
         * password and a zero byte. Example: login "ab" and password "xyz" give a 7-byte body and
         * a packet length of 9.
         */
        public Packet build() {
            try {
                byte[] loginBytes = login.getBytes("UTF-8");
                byte[] passwordBytes = password.getBytes("UTF-8");
                final int auth_separator_size = 1;
                int bodyLength = loginBytes.length + passwordBytes.length + 2 * auth_separator_size;
                ByteBuffer buffer = ByteBuffer.allocate(bodyLength);
                buffer
                        .put(loginBytes)
                        .put((byte)0)
                        .put(passwordBytes)
                        .put((byte)0);

                // Type 7 when secure, otherwise 1; getPacketResult maps both to the same auth
                // results.
                this.header = buildHeader(secure ? (byte) 7 : (byte) 1, buffer.capacity());
                this.body = buffer.array();

                return new Packet(this);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        }

        public AuthBuilder setCredentials(String login, String password) {
            this.login = login;
            this.password = password;
            return this;
        }
    }

    public static class NoBodyBuilder extends Builder {
        public NoBodyBuilder() {
            super();
        }
    }

    /**
     * The outcomes getPacketResult can report; result codes without a mapping give null instead.
     */
    public enum PacketResult {
        Success,
        ErrorNoSuchUnit,
        ErrorIncorrectPassword,
        ErrorNoAuthSession,
        ErrorInvalidPacket
    }

    /**
     * The shared base. buildHeader sets the id and type that the Packet constructor copies, so it
     * must run before new Packet(this).
     */
    private static abstract class Builder {
        protected byte[] header, body;
        protected byte id;
        protected byte type;

        protected byte[] buildHeader(byte type, int bodyLength) {
            final byte headerLength = 6;
            ByteBuffer buffer = ByteBuffer.allocate(headerLength);
            // The length counts the body plus the 2 bytes for id and type, not the 4-byte length
            // field itself. Example: a 7-byte body gives length 9.
            int packetLength = bodyLength + 2;
            buffer.putInt(packetLength);
            Random random = new Random();
            // nextInt(255) gives 0 to 254; the byte cast makes ids 128 to 254 read back as
            // negative numbers.
            byte packetId = (byte)random.nextInt(255);
            buffer.put(packetId);
            // the request flag is set only in the header
            buffer.put((byte)(type | 0x10));
            id = packetId;
            // The stored type lacks the 0x10 flag, so getType returns the plain type, for example
            // 5 rather than 0x15.
            this.type = type;
            return buffer.array();
        }
    }

    /**
     * Writes two uppercase hex digits per byte, high nibble first; masking with 0xFF keeps
     * negative bytes in 0 to 255, so -1 becomes "FF".
     */
    private static String toHex(byte[] bytes) {
        final char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Types 0, 4 and 5 always count as success. For 4 and 5 the result code carries the registered
     * message count, which describeResult prints. An unknown type, or an unmapped code for types
     * 1, 2, 3, 6 or 7, returns null.
     */
    public PacketResult getPacketResult() {
        switch (type) {
            case 0 : return PacketResult.Success;
            // authorization
            case 7 :
            case 1 : {
                switch (resultCode) {
                    case 0 : return PacketResult.Success;
                    case 1 : return PacketResult.ErrorNoSuchUnit;
                    case 2 : return PacketResult.ErrorIncorrectPassword;
                    default : return null;
                }
            }

            // data
            case 2 : {
                switch (resultCode) {
                    case 0: return PacketResult.Success;
                    case 3: return PacketResult.ErrorNoAuthSession;
                    case 4: return PacketResult.ErrorInvalidPacket;
                    default: return null;
                }
            }

            // authorization with data
            case 3 : {
                switch (resultCode) {
                    case 0: return PacketResult.Success;
                    case 1: return PacketResult.ErrorNoSuchUnit;
                    case 2: return PacketResult.ErrorIncorrectPassword;
                    case 4: return PacketResult.ErrorInvalidPacket;
                    default: return null;
                }
            }

            // batch data, plain and compressed
            case 4 :
            case 5 : return PacketResult.Success;

            case 6 : {
                switch (resultCode) {
                    case 0: return PacketResult.Success;
                    case 1: return PacketResult.ErrorNoSuchUnit;
                    case 2: return PacketResult.ErrorIncorrectPassword;
                    case 4: return PacketResult.ErrorInvalidPacket;
                    default: return null;
                }
            }
        }
        return null;
    }

    /**
     * Gives the text form of the result: type 0 reports the size, and type 6 has no case of its
     * own, so it falls to the default.
     */
    public String describeResult() {
        switch (type) {
            case 0: {
                return "size is " + getSize();
            }

            case 1:
            case 7: {
                switch (resultCode) {
                    case 0: {
                        return "auth_success";
                    }

                    case 1: {
                        return "auth_no_unit";
                    }

                    case 2: {
                        return "auth_incorrect_password";
                    }

                    default: return "unknown auth packet result";
                }
            }

            case 2: {
                switch (resultCode) {
                    case 0: {
                        return "data_success";
                    }

                    case 3: {
                        return "data_no_session";
                    }

                    case 4: {
                        return "data_invalid_packet";
                    }

                    default: return "unknown data packet result";
                }
            }

            case 4:
            case 5: {
                // resultCode is a signed byte, so counts over 127 print as negative.
                return "registered batch messages number is " + resultCode;
            }

            case 3: {
                switch (resultCode) {
                    case 0: {
                        return "auth_data_success";
                    }

                    case 1: {
                        return "auth_data_no_unit";
                    }

                    case 2: {
                        return "auth_data_incorrect_password";
                    }

                    case 4: {
                        return "auth_data_invalid_packet";
                    }

                    default: return "unknown auth_data packet result";
                }
            }

            default: return "unknown packet type " + type;
        }
    }

    public byte getId() {
        return id;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public byte getResultCode() {
        return resultCode;
    }

    public void setResultCode(byte resultCode) {
        this.resultCode = resultCode;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    public byte getType() {
        return type;
    }

    /**
     * Bodies over 1024 bytes show only their length instead of hex.
     */
    @Override
    public String toString() {
        return "Packet{" +
                "id=" + id + ", " +
                "type=" + type + ", " +
                "header=" + toHex(header) + ", " +
                "body=" + (body.length > 1024 ? "body length is " + body.length : toHex(body)) + ", " +
                "size=" + size + ", " +
                "result=" + resultCode +
                '}';
    }
}
