// Stand-in for the game's LootParams, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.storage.loot;

public class LootParams {
}
