// Stand-in for the game's ProjectileUtil, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.entity.projectile;

public class ProjectileUtil {
}
