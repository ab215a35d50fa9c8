// Stand-in for NeoForge's PacketDistributor, not the real one: "sends" a payload through its codec to the client handlers.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class PacketDistributor {
    /**
     * Unlike NeoForge, the player is ignored and no connection is used.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        if (!NetworkRegistry.isPlayToClient(payload.type())) {
            throw new IllegalStateException("Payload type " + payload.type() + " is not registered to be sent to clients");
        }
        // With --client the host plays the player's client too, so the payload reaches its handler.
        NetworkRegistry.deliverToClient(payload);
    }
}
