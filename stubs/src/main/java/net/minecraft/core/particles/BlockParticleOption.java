// Stand-in for the game's BlockParticleOption, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.core.particles;

public class BlockParticleOption implements ParticleOptions {
}
