// Stand-in for the game's ParticleTypes, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class ParticleTypes {
    public static final SimpleParticleType ASH = simple("ash");
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = simple("campfire_cosy_smoke");
    public static final SimpleParticleType COMPOSTER = simple("composter");
    public static final SimpleParticleType ELECTRIC_SPARK = simple("electric_spark");
    public static final SimpleParticleType END_ROD = simple("end_rod");
    public static final SimpleParticleType EXPLOSION_EMITTER = simple("explosion_emitter");
    public static final SimpleParticleType FLAME = simple("flame");
    public static final SimpleParticleType HAPPY_VILLAGER = simple("happy_villager");
    public static final SimpleParticleType POOF = simple("poof");
    public static final SimpleParticleType SMOKE = simple("smoke");
    public static final SimpleParticleType SPLASH = simple("splash");
    public static final ParticleType<BlockParticleOption> FALLING_DUST =
            Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.withDefaultNamespace("falling_dust"),
                    new ParticleType<BlockParticleOption>(false));

    /**
     * Every type here passes overrideLimiter false, and ParticleType drops the flag; the game's
     * ParticleType keeps it, and some types, such as explosion_emitter, pass true.
     */
    private static SimpleParticleType simple(String name) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.withDefaultNamespace(name), new SimpleParticleType(false));
    }
}
