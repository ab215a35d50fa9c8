// Stand-in for the game's LootContextParamSets, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSets {
    public static final LootContextParamSet CHEST = new LootContextParamSet("chest");
    public static final LootContextParamSet BLOCK = new LootContextParamSet("block");
    public static final LootContextParamSet ENTITY = new LootContextParamSet("entity");
}
