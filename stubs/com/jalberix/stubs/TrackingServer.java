// Stand-in for the tracking server the tracker uploads to (a host not reachable here): a small
// TCP server on loopback. It reads the app's request frames
//   int32 length (= body + 2) | u8 id | u8 type | 0x10 | body,
// checks the unit id and password of an auth packet (type 1/7, body "unit\0password\0") against
// the units it was given, and answers 0 (ok), 1 (no such unit) or 2 (wrong password). Each
// compressed batch (type 5, zlib) is inflated and split into the messages PacketBlocksBuilder
// writes; they are kept, readable with getMessages(), and the count accepted is answered.
// Replies are framed like requests without the 0x10 flag: length 3 | echoed id | type | result.
// Plain Java; run alone with: java com.jalberix.stubs.TrackingServer PORT UNIT:PASSWORD ...
package com.jalberix.stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class TrackingServer implements AutoCloseable {

    /**
     * One decoded message, with the unit it was uploaded under.
     */
    public static class Message {
        public String unitId;
        public int id;
        public int flags;
        public boolean hasPosition;
        public double longitude, latitude, altitude;
        public int speed, course, accuracyLevel;
        public byte[] lbs;
        public String text;
        public Float accuracy;
        public Integer code;
        /**
         * String, Integer or byte[] values by name, in upload order.
         */
        public final Map<String, Object> params = new LinkedHashMap<>();
    }

    private final Map<String, String> units;
    private final ServerSocket serverSocket;
    private final List<Message> messages = new ArrayList<>();

    /**
     * Listens on 127.0.0.1 at the given port (0 picks a free one) for the given unit ids and
     * passwords.
     */
    public TrackingServer(int port, Map<String, String> units) throws IOException {
        this.units = new HashMap<>(units);
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "tracking-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public List<Message> getMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                Thread session = new Thread(() -> serve(socket), "tracking-session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        String unitId = null;
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            while (true) {
                int length = in.readInt();
                byte id = in.readByte();
                int type = in.readByte() & 0x0F;
                byte[] body = new byte[length - 2];
                in.readFully(body);
                int result;
                if (type == 1 || type == 7) {
                    String[] credentials = new String(body, StandardCharsets.UTF_8).split("\0", -1);
                    String password = units.get(credentials[0]);
                    result = password == null ? 1 : password.equals(credentials[1]) ? 0 : 2;
                    unitId = result == 0 ? credentials[0] : null;
                } else if (type == 5 && unitId != null) {
                    List<Message> batch = decodeBatch(inflate(body), unitId);
                    synchronized (messages) {
                        messages.addAll(batch);
                    }
                    result = Math.min(batch.size(), 255);
                } else {
                    result = 0;
                }
                out.writeInt(3);
                out.writeByte(id);
                out.writeByte(type);
                out.writeByte(result);
                out.flush();
            }
        } catch (IOException | DataFormatException e) {
            // the client went away or sent something unreadable: the session ends
        }
    }

    private static byte[] inflate(byte[] data) throws DataFormatException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!inflater.finished()) {
            int count = inflater.inflate(buffer);
            if (count == 0 && inflater.needsInput()) {
                throw new DataFormatException("truncated batch");
            }
            out.write(buffer, 0, count);
        }
        inflater.end();
        return out.toByteArray();
    }

    private static List<Message> decodeBatch(byte[] data, String unitId) {
        List<Message> batch = new ArrayList<>();
        ByteBuffer buffer = ByteBuffer.wrap(data);
        while (buffer.remaining() > 0) {
            int end = buffer.getInt();
            end += buffer.position();
            Message message = new Message();
            message.unitId = unitId;
            message.id = buffer.getInt();
            message.flags = buffer.get() & 0xFF;
            while (buffer.position() < end) {
                int blockType = buffer.get();
                byte[] payload = new byte[buffer.getInt()];
                buffer.get(payload);
                readBlock(message, blockType, ByteBuffer.wrap(payload));
            }
            batch.add(message);
        }
        return batch;
    }

    private static void readBlock(Message message, int blockType, ByteBuffer payload) {
        switch (blockType) {
            case 1:
                message.hasPosition = true;
                message.longitude = payload.getDouble();
                message.latitude = payload.getDouble();
                message.altitude = payload.getDouble();
                message.speed = payload.getShort();
                message.course = payload.getShort();
                message.accuracyLevel = payload.get() & 0xFF;
                break;
            case 2:
                message.lbs = payload.array();
                break;
            case 3:
                message.text = new String(payload.array(), StandardCharsets.UTF_8);
                break;
            case 4:
                message.accuracy = payload.getFloat();
                break;
            case 5:
                message.code = payload.get() & 0xFF;
                break;
            case 6:
            case 7:
            case 8: {
                byte[] bytes = payload.array();
                int zero = 0;
                while (bytes[zero] != 0) {
                    zero++;
                }
                String name = new String(bytes, 0, zero, StandardCharsets.UTF_8);
                payload.position(zero + 1);
                byte[] value = new byte[payload.remaining()];
                payload.get(value);
                message.params.put(name, blockType == 6 ? new String(value, StandardCharsets.UTF_8)
                        : blockType == 7 ? (Object) ByteBuffer.wrap(value).getInt() : value);
                break;
            }
            default:
                break;
        }
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> units = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            units.put(args[i].substring(0, args[i].indexOf(':')), args[i].substring(args[i].indexOf(':') + 1));
        }
        TrackingServer server = new TrackingServer(Integer.parseInt(args[0]), units);
        System.out.println("Tracking server stand-in on 127.0.0.1:" + server.getPort() + " for " + units.keySet());
        Thread.currentThread().join();
    }
}
