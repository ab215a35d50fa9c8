// Stand-in for the game's PacketFlow, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.network.protocol;

public enum PacketFlow {
    SERVERBOUND,
    CLIENTBOUND
}
