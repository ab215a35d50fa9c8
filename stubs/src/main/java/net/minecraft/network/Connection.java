// Stand-in for the game's Connection, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.network;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.util.ReferenceCountUtil;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;

/**
 * One end of a player's network link, as a netty handler. Once added to a channel (e.g.
 * {@code new EmbeddedChannel(connection)}) sent packets are written to that channel as plain
 * objects, so a test reads them back with readOutbound(). Before a channel is active they wait in
 * a queue, which is flushed on activation; the host can also take them with {@link #drainQueued()}.
 */
public class Connection extends ChannelInboundHandlerAdapter {
    private final List<Packet<?>> queued = new ArrayList<>();
    private Channel channel;
    private Component disconnectReason;

    public Connection(PacketFlow receiving) {
    }

    @Override
    public void channelActive(ChannelHandlerContext context) throws Exception {
        super.channelActive(context);
        channel = context.channel();
        List<Packet<?>> pending = drainQueued();
        pending.forEach(channel::write);
        channel.flush();
    }

    @Override
    public void channelRead(ChannelHandlerContext context, Object message) {
        // Nothing is handled from the other side in the stand-in.
        ReferenceCountUtil.release(message);
    }

    public void send(Packet<?> packet) {
        if (channel != null && channel.isOpen()) {
            channel.writeAndFlush(packet);
        } else if (disconnectReason == null) {
            synchronized (queued) {
                queued.add(packet);
            }
        }
    }

    public List<Packet<?>> drainQueued() {
        synchronized (queued) {
            List<Packet<?>> drained = List.copyOf(queued);
            queued.clear();
            return drained;
        }
    }

    public void disconnect(Component reason) {
        disconnectReason = reason;
        if (channel != null && channel.isOpen()) {
            channel.close();
        }
    }

    public boolean isConnected() {
        // True before any channel is set, unlike the game, which needs an open channel.
        return disconnectReason == null && (channel == null || channel.isOpen());
    }
}
