// Stand-in for the game's BonemealableBlock, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.block;

/** Marks blocks bone meal can grow; the mod only tests for it. */
public interface BonemealableBlock {
}
