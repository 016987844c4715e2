package com.jalberix.wiatag.core.protocol;

import d.a.a.b_2;
import d.a.c.d_2;
import d.a.c.g0;
import d.a.c.o;
import d.a.c.q;
import d.a.d.b.c_2;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Connects on a cached-thread executor. The fields are written from that thread and read from
 * callers without synchronization.
 */
public class NettyClient implements NettyClientApi {
    public class NettyClientDelegate {
        public void onConnected() {
            NCLog.log(tag + "onConnected");
            observer.onConnected();
        }

        public void onDisconnected() {
            NCLog.log(tag + "onDisconnected");
            observer.onDisconnected();
        }

        /**
         * After an idle timeout the whole client is torn down, not just the channel.
         */
        public void onIdleTimeout() {
            NCLog.log(tag + "onIdleTimeout");
            disconnect();
        }

        public void onPacketSent(Packet packet, boolean sent) {
            NCLog.log(tag + "onPacketSent type=" + packet.getType() + " id=" + packet.getId());
            // Only a successfully written packet is handed to the decoder, presumably so it can be
            // paired with the reply. On failure the decoder's packet is cleared.
            if (sent) {
                decoder.setPacket(packet);
            } else {
                decoder.setPacket(null);
                observer.onSendFailed();
            }
        }

        public void onPacketReceived(Packet packet) {
            NCLog.log(tag + "onPacketReceived " + packet);
            observer.onPacketReceived(packet);
        }
    }

    private d_2 channel;
    private g0 group;
    private PacketDecoder decoder;
    private NettyClientDelegate delegate = new NettyClientDelegate();
    private NettyClientHandler handler;
    private NettyClientObserver observer;
    private ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * The random 0–99 tag only tells instances apart in the log and can repeat.
     */
    private String tag = "Id:" + new Random().nextInt(100) + " ";

    private b_2 configureBootstrap(b_2 b, g0 g, final String host, final int port,
                                     int connectTimeoutMillis, final ServerCommandHandler commandHandler) {
        // A new decoder is created per connect attempt, and the command handler is passed to it.
        decoder = new PacketDecoder(commandHandler);
        b
                .f(g)
                .b(d.a.c.q0.e.b_2.class)
                .u(host, port)
                .h(new o<d_2>() {
                    @Override
                    protected void b(d_2 cc) {
                        handler = new NettyClientHandler(delegate);
                        cc.h().T(
                                new c_2(
                                        /* reader idle time */ 0,
                                        /* writer idle time */ 0,
                                        /* all idle time */ 300),
                                decoder,
                                new PacketEncoder(),
                                handler
                        );
                    }
                });
        // -1 means "leave the bootstrap's default connect timeout", and public connect always
        // passes -1.
        if (connectTimeoutMillis != -1) {
            b.m(q.k, connectTimeoutMillis);
        }
        return b;
    }

    @Override
    public void connect(String host, int port, NettyClientObserver o, ServerCommandHandler commandHandler) {
        connectInternal(host, port, -1, o, commandHandler);
    }

    @Override
    public void disconnect() {
        NCLog.log(tag + "disconnect");
        // Both the channel and the group are cleared after closing, so a second disconnect does
        // nothing.
        if (channel != null) {
            channel.close();
            channel = null;
        }
        if (group != null) {
            group.c0();
            group = null;
        }
    }

    @Override
    public void sendPacket(Packet packet) {
        // Before the pipeline is initialised the packet is silently dropped.
        if (handler != null) {
            NCLog.log(tag + "sendPacket type=" + packet.getType() + " " + packet);
            handler.writePacket(packet);
        }
    }

    public void connectInternal(final String host, final int port, final int connectTimeout,
                                final NettyClientObserver o, final ServerCommandHandler commandHandler) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                NCLog.log(tag + "connect to: " + host + ":" + port);
                // The observer is replaced even when connecting fails, so onConnectFailed reaches
                // the new observer.
                observer = o;
                try {
                    group = new d.a.c.p0.d_2();
                    b_2 b = configureBootstrap(new b_2(), group, host, port, connectTimeout, commandHandler);
                    // Blocks this executor thread until the connect attempt completes.
                    channel = b.r().r().d();
                } catch (Exception e) {
                    observer.onConnectFailed();
                    e.printStackTrace();
                    NCLog.log("Exception from client connect: " + e.toString());
                }
            }
        });

    }
}
