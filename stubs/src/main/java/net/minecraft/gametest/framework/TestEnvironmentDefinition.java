// Stand-in for the game's TestEnvironmentDefinition, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.gametest.framework;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.Holder;

/**
 * The world state a test needs. Encoded as {"type": id, ...fields}; the only type the stand-in knows is
 * minecraft:all_of, a list of other definitions (none at all means "no special setup").
 */
public interface TestEnvironmentDefinition<SavedDataType> {
    String ALL_OF_TYPE = "minecraft:all_of";

    Codec<TestEnvironmentDefinition<?>> DIRECT_CODEC = Codec.STRING
            .comapFlatMap(
                    type -> ALL_OF_TYPE.equals(type)
                            ? DataResult.success(type)
                            : DataResult.error(() -> "Unknown test environment type " + type),
                    type -> type)
            .dispatch(TestEnvironmentDefinition::type, type -> AllOf.CODEC);

    /** Environments are written inline (the stand-in registers them as direct holders). */
    Codec<Holder<TestEnvironmentDefinition<?>>> CODEC = DIRECT_CODEC.xmap(Holder::direct, Holder::value);

    String type();

    record AllOf(List<Holder<TestEnvironmentDefinition<?>>> definitions) implements TestEnvironmentDefinition<Object> {
        // DIRECT_CODEC looks this up only when it runs, so the two codecs can refer to each other.
        public static final MapCodec<AllOf> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                TestEnvironmentDefinition.CODEC.listOf().fieldOf("definitions").forGetter(AllOf::definitions)
        ).apply(instance, AllOf::new));

        public AllOf(TestEnvironmentDefinition<?>... definitions) {
            this(Arrays.stream(definitions).<Holder<TestEnvironmentDefinition<?>>>map(Holder::direct).toList());
        }

        @Override
        public String type() {
            return ALL_OF_TYPE;
        }
    }
}
