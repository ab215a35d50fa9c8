// Stand-in for the game's ClientboundSystemChatPacket, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundSystemChatPacket implements Packet<ClientGamePacketListener> {
}
