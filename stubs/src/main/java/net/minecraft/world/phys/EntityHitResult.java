// Stand-in for the game's EntityHitResult, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.phys;

public class EntityHitResult extends HitResult {
}
