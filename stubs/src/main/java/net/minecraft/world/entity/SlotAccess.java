// Stand-in for the game's SlotAccess, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.entity;

public interface SlotAccess {
}
