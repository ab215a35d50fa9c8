// Stand-in for the game's ServerGamePacketListenerImpl, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** A joined player's side of its connection (ServerPlayer.connection): sends packets, disconnects. */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final MinecraftServer server;
    private final Connection connection;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player, CommonListenerCookie cookie) {
        this.server = server;
        this.connection = connection;
        this.player = player;
        player.connection = this;
    }

    public void send(Packet<?> packet) {
        connection.send(packet);
    }

    /** Closes the connection and takes the player off the server (and so out of its level). */
    public void disconnect(Component reason) {
        if (!connection.isConnected()) {
            return;
        }
        connection.disconnect(reason);
        server.getPlayerList().remove(player);
    }
}
