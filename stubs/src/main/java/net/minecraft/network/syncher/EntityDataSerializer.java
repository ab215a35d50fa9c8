// Stand-in for the game's EntityDataSerializer, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.network.syncher;

/** Names the value type of a synced entity field; nothing is sent over a network here. */
public interface EntityDataSerializer<T> {
}
