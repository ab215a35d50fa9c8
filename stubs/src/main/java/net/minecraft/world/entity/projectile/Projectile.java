// Stand-in for the game's Projectile, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;

public abstract class Projectile extends Entity {
}
