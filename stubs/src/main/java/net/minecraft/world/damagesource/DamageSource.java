// Stand-in for the game's DamageSource, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.damagesource;

public class DamageSource {
}
