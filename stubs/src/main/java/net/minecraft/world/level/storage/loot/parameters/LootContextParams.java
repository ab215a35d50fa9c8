// Stand-in for the game's LootContextParams, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParams {
}
