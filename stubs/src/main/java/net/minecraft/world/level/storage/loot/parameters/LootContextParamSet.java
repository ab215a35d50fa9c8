// Stand-in for the game's loot context parameter set, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.storage.loot.parameters;

// Names the kind of loot roll (chest, block, entity); the stand-in checks no required parameters.
public record LootContextParamSet(String name) {
}
