// Stand-in for the game's GameTestInstance, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.gametest.framework;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;

/** One registered test: its settings (info) and what it does (run). */
public abstract class GameTestInstance {
    /**
     * Writes an instance as {"type": <its codec's id in TEST_INSTANCE_TYPE>, ...its codec's fields};
     * a codec that is not registered cannot be encoded.
     */
    public static final Codec<GameTestInstance> DIRECT_CODEC = Identifier.CODEC
            .<MapCodec<? extends GameTestInstance>>flatXmap(
                    id -> {
                        MapCodec<? extends GameTestInstance> codec = BuiltInRegistries.TEST_INSTANCE_TYPE.getValue(id);
                        return codec != null
                                ? DataResult.success(codec)
                                : DataResult.error(() -> "Unknown game test instance type " + id);
                    },
                    codec -> {
                        Identifier id = BuiltInRegistries.TEST_INSTANCE_TYPE.getKey(codec);
                        return id != null
                                ? DataResult.success(id)
                                : DataResult.error(() -> "Unregistered game test instance type " + codec);
                    })
            .dispatch(GameTestInstance::codec, codec -> codec);

    private final TestData<Holder<TestEnvironmentDefinition<?>>> info;

    protected GameTestInstance(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
        this.info = info;
    }

    public TestData<Holder<TestEnvironmentDefinition<?>>> info() {
        return info;
    }

    public abstract void run(GameTestHelper helper);

    public abstract MapCodec<? extends GameTestInstance> codec();

    protected abstract MutableComponent typeDescription();
}
