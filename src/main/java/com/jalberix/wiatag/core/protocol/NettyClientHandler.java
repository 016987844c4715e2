/*
 * The last handler in the client pipeline. It reports channel activation, deactivation and idle
 * timeouts to the client's delegate, and writes outgoing packets through the context it stores.
 * Each decoded inbound message is passed on to the delegate as a Packet. Because channelRead is
 * overridden directly, channelRead0 is never called. writePacket needs channelActive to have run
 * first, since it uses the context saved there.
 */
package com.jalberix.wiatag.core.protocol;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleStateEvent;

final class NettyClientHandler extends SimpleChannelInboundHandler<Packet> {
    private NettyClient.NettyClientDelegate delegate;
    private ChannelHandlerContext context;

    public NettyClientHandler(NettyClient.NettyClientDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) {
        NCLog.log("channelActive");
        // Saved for writePacket, which is called from outside the event loop through the client's
        // sendPacket.
        context = ctx;
        if (delegate != null) {
            delegate.onConnected();
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) {
        NCLog.log("channelInactive");
        if (delegate != null) {
            delegate.onDisconnected();
        }
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
        NCLog.log("userEventTriggered " + evt);
        if (!(evt instanceof IdleStateEvent)) {
            return;
        }

        IdleStateEvent e = (IdleStateEvent) evt;
        // Only the all-idle timeout is configured, so this fires after 300 seconds with no reads
        // or writes; the channel closes before the delegate disconnects the client.
        if (e.state() == io.netty.handler.timeout.IdleState.ALL_IDLE) {
            ctx.close();
            if (delegate != null) {
                delegate.onIdleTimeout();
            }
        }
    }

    @Override
    public void channelReadComplete(ChannelHandlerContext ctx) {
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, Packet msg) {
    }

    /**
     * Writing through the context sends the packet through the encoder placed ahead of this
     * handler, then flushes. The listener reports success or failure to the delegate once the
     * write completes.
     */
    public void writePacket(final Packet packet) {
        context
                .write(packet)
                .addListener(new ChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) {
                NCLog.log("operationComplete isSuccess " + future.isSuccess());
                if (delegate != null) {
                    delegate.onPacketSent(packet, future.isSuccess());
                }
            }
        });
        context.flush();
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        NCLog.log("channelRead " + msg);
        if (delegate != null) {
            // The cast relies on the decoder ahead of this handler emitting Packet objects.
            delegate.onPacketReceived((Packet) msg);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        NCLog.log("Internal exception: " + cause.toString());
        cause.printStackTrace();
        // Closing an active channel triggers channelInactive, which reports onDisconnected.
        ctx.close();
    }
}
