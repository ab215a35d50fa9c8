// Stand-in for the game's Mob, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.entity;

public abstract class Mob extends LivingEntity {
}
