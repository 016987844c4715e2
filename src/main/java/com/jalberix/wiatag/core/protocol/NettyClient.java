/*
 * A TCP client built on Netty NIO. Each connect runs on a cached thread pool, creates a fresh
 * event loop group and pipeline, and blocks that worker thread until the connection is made or
 * fails. The pipeline closes an idle connection, decodes incoming bytes with a PacketDecoder tied
 * to the caller's ServerCommandHandler, and encodes outgoing Packets. Events from the pipeline
 * handler come back through the inner delegate, which logs them and forwards them to the observer
 * given to connect. The channel, group, handler, decoder and observer fields are shared between
 * the caller, the executor thread and Netty's event loop.
 */
package com.jalberix.wiatag.core.protocol;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NettyClient implements NettyClientApi {
    /**
     * An inner class, so it can reach the client's tag, observer, decoder and disconnect; one
     * instance is shared by every handler the client creates.
     */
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
         * The handler has already closed its context; disconnect also drops the channel and shuts
         * down the event loop group.
         */
        public void onIdleTimeout() {
            NCLog.log(tag + "onIdleTimeout");
            disconnect();
        }

        /**
         * After a successful write, the decoder is given the packet just sent; on failure it is
         * given null and the observer hears onSendFailed.
         */
        public void onPacketSent(Packet packet, boolean sent) {
            NCLog.log(tag + "onPacketSent type=" + packet.getType() + " id=" + packet.getId());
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

    private Channel channel;
    private EventLoopGroup group;
    private PacketDecoder decoder;
    private NettyClientDelegate delegate = new NettyClientDelegate();
    private NettyClientHandler handler;
    private NettyClientObserver observer;
    private ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * A random prefix from 0 to 99 that tells apart the log lines of different client instances;
     * two clients can draw the same value.
     */
    private String tag = "Id:" + new Random().nextInt(100) + " ";

    /**
     * Creates a new PacketDecoder per connection before the channel exists, and the initializer
     * adds that same decoder instance to the pipeline.
     */
    private Bootstrap configureBootstrap(Bootstrap b, EventLoopGroup g, final String host, final int port,
                                     int connectTimeoutMillis, final ServerCommandHandler commandHandler) {
        decoder = new PacketDecoder(commandHandler);
        b
                .group(g)
                .channel(io.netty.channel.socket.nio.NioSocketChannel.class)
                .remoteAddress(host, port)
                .handler(new ChannelInitializer<Channel>() {
                    @Override
                    protected void initChannel(Channel cc) {
                        // Replaced each time a channel is set up; sendPacket writes through
                        // whichever handler was created last.
                        handler = new NettyClientHandler(delegate);
                        // The idle handler fires ALL_IDLE after 300 seconds, the default time
                        // unit, with no reads or writes. Outbound writes from the last handler
                        // pass through PacketEncoder.
                        cc.pipeline().addLast(
                                new IdleStateHandler(
                                        /* reader idle time */ 0,
                                        /* writer idle time */ 0,
                                        /* all idle time */ 300),
                                decoder,
                                new PacketEncoder(),
                                handler
                        );
                    }
                });
        // -1 means no explicit option, leaving Netty's default connect timeout.
        if (connectTimeoutMillis != -1) {
            b.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, connectTimeoutMillis);
        }
        return b;
    }

    @Override
    public void connect(String host, int port, NettyClientObserver o, ServerCommandHandler commandHandler) {
        // Always passes -1, so the public connect uses Netty's default connect timeout.
        connectInternal(host, port, -1, o, commandHandler);
    }

    @Override
    public void disconnect() {
        NCLog.log(tag + "disconnect");
        // The null checks let disconnect run more than once; a second call only logs.
        if (channel != null) {
            channel.close();
            channel = null;
        }
        if (group != null) {
            group.shutdownGracefully();
            group = null;
        }
    }

    @Override
    public void sendPacket(Packet packet) {
        // Does nothing until a channel has been set up and created a handler.
        if (handler != null) {
            NCLog.log(tag + "sendPacket type=" + packet.getType() + " " + packet);
            handler.writePacket(packet);
        }
    }

    public void connectInternal(final String host, final int port, final int connectTimeout,
                                final NettyClientObserver o, final ServerCommandHandler commandHandler) {
        // Runs on the executor, so the caller is not blocked by sync().
        executor.execute(new Runnable() {
            @Override
            public void run() {
                NCLog.log(tag + "connect to: " + host + ":" + port);
                // Set before connecting, so both onConnected from the channel and onConnectFailed
                // from the catch below reach this observer.
                observer = o;
                try {
                    group = new io.netty.channel.nio.NioEventLoopGroup();
                    Bootstrap b = configureBootstrap(new Bootstrap(), group, host, port, connectTimeout, commandHandler);
                    // sync() waits for the connect and throws if it fails, which ends in the catch
                    // and reports onConnectFailed.
                    channel = b.connect().sync().channel();
                } catch (Exception e) {
                    observer.onConnectFailed();
                    e.printStackTrace();
                    NCLog.log("Exception from client connect: " + e.toString());
                }
            }
        });

    }
}
