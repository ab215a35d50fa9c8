// Stand-in for the game's MobEffectInstance, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.effect;

public class MobEffectInstance {
}
