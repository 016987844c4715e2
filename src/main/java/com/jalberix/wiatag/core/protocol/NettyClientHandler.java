package com.jalberix.wiatag.core.protocol;

import d.a.c.h_2;
import d.a.c.i_2;
import d.a.c.l;
import d.a.c.l0;
import d.a.d.b.b_2;

/**
 * The last pipeline stage. It stores the context so that packets can be written from outside the
 * event loop.
 */
final class NettyClientHandler extends l0<Packet> {
    private NettyClient.NettyClientDelegate delegate;
    private l context;

    public NettyClientHandler(NettyClient.NettyClientDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void w(l ctx) {
        NCLog.log("channelActive");
        // writePacket needs this context, so calling it before activation throws a
        // NullPointerException.
        context = ctx;
        if (delegate != null) {
            delegate.onConnected();
        }
    }

    @Override
    public void R(l ctx) {
        NCLog.log("channelInactive");
        if (delegate != null) {
            delegate.onDisconnected();
        }
    }

    @Override
    public void s(l ctx, Object evt) {
        NCLog.log("userEventTriggered " + evt);
        if (!(evt instanceof b_2)) {
            return;
        }

        b_2 e = (b_2) evt;
        // Only all-idle events close the channel. Other user events are just logged.
        if (e.a() == d.a.d.b.a_2.ALL_IDLE) {
            ctx.close();
            if (delegate != null) {
                delegate.onIdleTimeout();
            }
        }
    }

    @Override
    public void C(l ctx) {
    }

    @Override
    protected void c(l ctx, Packet msg) {
    }

    public void writePacket(final Packet packet) {
        context
                .y(packet)
                .c(new i_2() {
            @Override
            public void a(h_2 future) {
                NCLog.log("operationComplete isSuccess " + future.p());
                if (delegate != null) {
                    delegate.onPacketSent(packet, future.p());
                }
            }
        });
        context.flush();
    }

    @Override
    public void I(l ctx, Object msg) {
        NCLog.log("channelRead " + msg);
        if (delegate != null) {
            delegate.onPacketReceived((Packet) msg);
        }
    }

    @Override
    public void G(l ctx, Throwable cause) {
        NCLog.log("Internal exception: " + cause.toString());
        cause.printStackTrace();
        ctx.close();
    }
}
