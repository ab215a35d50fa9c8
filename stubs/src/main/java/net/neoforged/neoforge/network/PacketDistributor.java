// Stand-in for NeoForge's PacketDistributor, not the real one: "sends" a payload by recording it per player and handing it to client handlers.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class PacketDistributor {
    private static final Map<ServerPlayer, List<CustomPacketPayload>> SENT = new WeakHashMap<>();

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        if (!NetworkRegistry.isPlayToClient(payload.type())) {
            throw new IllegalStateException("Payload type " + payload.type() + " is not registered to be sent to clients");
        }
        synchronized (SENT) {
            SENT.computeIfAbsent(player, p -> new ArrayList<>()).add(payload);
        }
        // With --client the host plays the player's client too, so the payload reaches its handler.
        NetworkRegistry.deliverToClient(payload);
    }
}
