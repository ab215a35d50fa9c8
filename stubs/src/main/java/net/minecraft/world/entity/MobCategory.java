// Stand-in for the game's MobCategory, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.entity;

public enum MobCategory {
    MONSTER,
    CREATURE,
    AMBIENT,
    WATER_CREATURE,
    MISC
}
