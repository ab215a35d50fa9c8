// Stand-in for the game's EntitySpawnReason, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    NATURAL,
    SPAWN_ITEM_USE,
    MOB_SUMMONED,
    COMMAND,
    LOAD,
    EVENT
}
