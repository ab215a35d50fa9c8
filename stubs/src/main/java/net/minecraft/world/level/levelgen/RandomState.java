// Stand-in for the game's RandomState, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.levelgen;

import java.nio.charset.StandardCharsets;

import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

// Seeded positional randoms: the same world seed, id and position always give the same sequence.
public class RandomState {
    private final long seed;

    public RandomState(long seed) {
        this.seed = seed;
    }

    public PositionalRandomFactory getOrCreateRandomFactory(Identifier id) {
        long base = seed;
        for (byte b : id.toString().getBytes(StandardCharsets.UTF_8)) {
            base = mix(base * 31 + b);
        }
        long factorySeed = base;
        return (x, y, z) -> RandomSource.create(mix(factorySeed
                ^ mix(x * 0x2545F4914F6CDD1DL)
                ^ mix(y * 0x9E3779B97F4A7C15L + 0x632BE59BD9B4E019L)
                ^ mix(z * 0xC2B2AE3D27D4EB4FL + 0x165667B19E3779F9L)));
    }

    // splitmix64 finaliser, so that neighbouring positions get unrelated seeds.
    private static long mix(long value) {
        value = (value ^ (value >>> 30)) * 0xBF58476D1CE4E5B9L;
        value = (value ^ (value >>> 27)) * 0x94D049BB133111EBL;
        return value ^ (value >>> 31);
    }
}
