// Stand-in for the game's ClientboundCustomPayloadPacket, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.network.protocol.common;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientGamePacketListener;

/** Carries a mod payload to a client (e.g. what PacketDistributor.sendToPlayer sends on the player's connection). */
public record ClientboundCustomPayloadPacket(CustomPacketPayload payload) implements Packet<ClientGamePacketListener> {
}
