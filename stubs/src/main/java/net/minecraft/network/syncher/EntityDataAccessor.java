// Stand-in for the game's EntityDataAccessor, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
