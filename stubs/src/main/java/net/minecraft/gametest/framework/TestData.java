// Stand-in for the game's TestData, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.gametest.framework;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Rotation;

/** A test's settings: where it runs, how long it may take and how often it must pass. */
public record TestData<EnvironmentType>(
        EnvironmentType environment,
        Identifier structure,
        int maxTicks,
        int setupTicks,
        boolean required,
        Rotation rotation,
        boolean manualOnly,
        int maxAttempts,
        int requiredSuccesses,
        boolean skyAccess,
        int padding
) {
    /**
     * Reads and writes a rotation as its constant name in lower case, so NONE becomes "none". The
     * game's TestData uses Rotation's own codec instead.
     */
    private static final Codec<Rotation> ROTATION_CODEC = Codec.STRING.comapFlatMap(
            name -> Arrays.stream(Rotation.values())
                    .filter(rotation -> rotation.name().toLowerCase(Locale.ROOT).equals(name))
                    .findFirst()
                    .map(DataResult::success)
                    .orElseGet(() -> DataResult.error(() -> "Unknown rotation " + name)),
            rotation -> rotation.name().toLowerCase(Locale.ROOT));

    /** Only environment, structure and max_ticks are always written; the rest only when not the default. */
    public static final MapCodec<TestData<Holder<TestEnvironmentDefinition<?>>>> CODEC =
            RecordCodecBuilder.mapCodec(instance -> instance.group(
                    TestEnvironmentDefinition.CODEC.fieldOf("environment").forGetter(TestData::environment),
                    Identifier.CODEC.fieldOf("structure").forGetter(TestData::structure),
                    Codec.INT.fieldOf("max_ticks").forGetter(TestData::maxTicks),
                    Codec.INT.optionalFieldOf("setup_ticks", 0).forGetter(TestData::setupTicks),
                    Codec.BOOL.optionalFieldOf("required", true).forGetter(TestData::required),
                    ROTATION_CODEC.optionalFieldOf("rotation", Rotation.NONE).forGetter(TestData::rotation),
                    Codec.BOOL.optionalFieldOf("manual_only", false).forGetter(TestData::manualOnly),
                    Codec.INT.optionalFieldOf("max_attempts", 1).forGetter(TestData::maxAttempts),
                    Codec.INT.optionalFieldOf("required_successes", 1).forGetter(TestData::requiredSuccesses),
                    Codec.BOOL.optionalFieldOf("sky_access", false).forGetter(TestData::skyAccess),
                    Codec.INT.optionalFieldOf("padding", 0).forGetter(TestData::padding)
            ).apply(instance, TestData::new));
}
