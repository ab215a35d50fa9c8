// Stand-in for the game's CustomPacketPayload, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.network.protocol.common.custom;

public interface CustomPacketPayload {
}
