// Stand-in for the game's Packet, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.network.protocol;

/** A message for the listener type T; packets here are plain value objects, never serialized. */
public interface Packet<T> {
}
