// Stand-in for the game's ParticleType, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    /**
     * The flag is dropped here; the game keeps it for getOverrideLimiter().
     */
    protected ParticleType(boolean overrideLimiter) {
    }
}
