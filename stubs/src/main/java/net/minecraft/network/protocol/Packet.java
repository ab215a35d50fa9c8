// Stand-in for the game's Packet, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
