// Stand-in for the game's coloured block family, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.block;

/** A block family per dye colour; only the colours the mod uses exist. */
public record DyedBlocks(Block red) {
}
