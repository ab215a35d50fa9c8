// Stand-in for the game's ValueInput, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.storage;

public interface ValueInput {
}
