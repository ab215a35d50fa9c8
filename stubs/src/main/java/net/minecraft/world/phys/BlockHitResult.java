// Stand-in for the game's BlockHitResult, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.phys;

public class BlockHitResult extends HitResult {
}
