// Stand-in for the game's ParticleOptions, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
