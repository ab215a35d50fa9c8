// Stand-in for the game's BlockPos, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.core;

public class BlockPos extends Vec3i {
}
