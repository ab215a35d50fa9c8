// Stand-in for the game's LootContextParams, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.world.phys.Vec3;

public class LootContextParams {
    public static final LootContextParam<Vec3> ORIGIN = new LootContextParam<>("origin");
}
