// Stand-in for the game's loot context parameter key, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.storage.loot.parameters;

// A typed name for one value handed to a loot roll (e.g. the origin position).
public record LootContextParam<T>(String name) {
}
