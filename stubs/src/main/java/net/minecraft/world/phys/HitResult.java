// Stand-in for the game's HitResult, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.phys;

public abstract class HitResult {
}
