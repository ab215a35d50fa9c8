/*
 * Registers and runs a game test that checks the low-gravity rules of MarsAmbientEffects on a mock
 * player. It also checks that the custom test instance type serializes through the game test
 * codec. register builds an environment and TestData and wraps them in
 * AmbientPresentationGameTestInstance, whose run calls marsAmbientPresentation. The scenario's
 * steps depend on the state each earlier step leaves, so their order matters. The shared tracking
 * set is cleared at both the start and the end.
 */
package com.pelnevio.presentation;

import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Rotation;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

public final class MarsAmbientGameTests {
    /**
     * The structure resource the TestData uses as the test's area, shared by registration and the
     * codec check.
     */
    private static final Identifier EMPTY_STRUCTURE = Identifier.withDefaultNamespace("bastion/blocks/air");

    private MarsAmbientGameTests() {
    }

    public static void register(RegisterGameTestsEvent event) {
        Holder<TestEnvironmentDefinition<?>> environment = event.registerEnvironment(
            id("mars_ambient_environment"),
            new TestEnvironmentDefinition.AllOf()
        );
        // The same positional values are repeated in assertGameTestCodecEncodes. Changing one set
        // without the other makes the codec check test a different configuration.
        TestData<Holder<TestEnvironmentDefinition<?>>> data = new TestData<>(
            environment,
            EMPTY_STRUCTURE,
            120,
            0,
            true,
            Rotation.NONE,
            false,
            1,
            1,
            true,
            0
        );

        event.registerTest(id("mars_ambient_presentation"), new AmbientPresentationGameTestInstance(data));
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("pelnevio", path);
    }

    private static void marsAmbientPresentation(GameTestHelper helper) {
        // The codec check runs first, so a serialization failure fails the test before any player
        // is set up.
        assertGameTestCodecEncodes(helper);

        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.gameMode.changeGameModeForPlayer(GameType.SURVIVAL);
        // Clears the static set so players tracked by earlier runs cannot affect ownership checks
        // here.
        MarsAmbientEffects.clearTrackedPlayersForTest();

        MarsAmbientEffects.tickPlayerForTest(player, true);
        MobEffectInstance effect = player.getEffect(MobEffects.SLOW_FALLING);
        if (effect == null) {
            throw helper.assertionException(Component.literal("Mars low gravity should apply Slow Falling"));
        }
        assertEquals(helper, MarsAmbientEffects.LOW_GRAVITY_AMPLIFIER, effect.getAmplifier(), "low-gravity amplifier");
        // The duration must lie in the band from 41 to 120 ticks: more than one refresh interval
        // left, and no more than the full duration.
        if (effect.getDuration() <= MarsAmbientEffects.REFRESH_INTERVAL_TICKS
            || effect.getDuration() > MarsAmbientEffects.LOW_GRAVITY_DURATION_TICKS) {
            throw helper.assertionException(Component.literal(
                "low-gravity duration outside refresh band: " + effect.getDuration()
            ));
        }

        // The player is tracked and the effect has amplifier 0 with at most 160 ticks, so leaving
        // Mars must remove both the effect and the tracking.
        MarsAmbientEffects.tickPlayerForTest(player, false);
        if (player.hasEffect(MobEffects.SLOW_FALLING)) {
            throw helper.assertionException(Component.literal("Leaving Mars should clear Mars Slow Falling"));
        }
        if (MarsAmbientEffects.isTrackedForTest(player)) {
            throw helper.assertionException(Component.literal("Leaving Mars should clear low-gravity tracking"));
        }

        // Jump Boost is added off Mars, then one Mars tick must strip it.
        player.addEffect(new MobEffectInstance(MobEffects.JUMP_BOOST, 120, 0, false, true, true));
        MarsAmbientEffects.tickPlayerForTest(player, true);
        if (player.hasEffect(MobEffects.JUMP_BOOST)) {
            throw helper.assertionException(Component.literal("Mars low gravity should clear stale Jump Boost"));
        }

        // Leaving Mars first untracks the player. The 480-tick effect is then external: it exceeds
        // 160 ticks, so the Mars tick must skip it. A duration below 360 would mean it was
        // replaced.
        MarsAmbientEffects.tickPlayerForTest(player, false);
        player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 480, 0, false, true, true));
        MarsAmbientEffects.tickPlayerForTest(player, true);
        effect = player.getEffect(MobEffects.SLOW_FALLING);
        if (effect == null || effect.getDuration() < 360) {
            throw helper.assertionException(Component.literal("Mars low gravity should not shorten longer Slow Falling"));
        }

        // The player is untracked, so clearing must leave the external effect alone.
        MarsAmbientEffects.tickPlayerForTest(player, false);
        if (!player.hasEffect(MobEffects.SLOW_FALLING)) {
            throw helper.assertionException(Component.literal("External Slow Falling should survive Mars cleanup"));
        }

        // Removes the effect and empties tracking so neither leaks into other tests.
        player.removeEffect(MobEffects.SLOW_FALLING);
        MarsAmbientEffects.clearTrackedPlayersForTest();
        helper.succeed();
    }

    private static void assertGameTestCodecEncodes(GameTestHelper helper) {
        Holder<TestEnvironmentDefinition<?>> environment = Holder.direct(new TestEnvironmentDefinition.AllOf());
        TestData<Holder<TestEnvironmentDefinition<?>>> data = new TestData<>(
            environment,
            EMPTY_STRUCTURE,
            120,
            0,
            true,
            Rotation.NONE,
            false,
            1,
            1,
            true,
            0
        );
        AmbientPresentationGameTestInstance instance = new AmbientPresentationGameTestInstance(data);
        try {
            // Encodes through GameTestInstance.DIRECT_CODEC and requires the JSON text to contain
            // the max_ticks key.
            JsonElement encoded = GameTestInstance.DIRECT_CODEC.encodeStart(JsonOps.INSTANCE, instance)
                .getOrThrow();
            if (!encoded.toString().contains("max_ticks")) {
                throw helper.assertionException(Component.literal(
                    "Pelnevio ambient GameTest codec omitted max_ticks: " + encoded
                ));
            }
        } catch (RuntimeException exception) {
            throw helper.assertionException(Component.literal(
                "Pelnevio ambient GameTest codec failed: " + exception.getMessage()
            ));
        }
    }

    /**
     * An equality check for ints only, which reports the context along with both values.
     */
    private static void assertEquals(GameTestHelper helper, int expected, int actual, String context) {
        if (expected != actual) {
            throw helper.assertionException(Component.literal(
                context + " expected " + expected + ", found " + actual
            ));
        }
    }

    /**
     * A test instance type whose codec carries only TestData, so encoding and decoding keep no
     * other fields.
     */
    public static final class AmbientPresentationGameTestInstance extends GameTestInstance {
        public static final MapCodec<AmbientPresentationGameTestInstance> CODEC = RecordCodecBuilder.mapCodec(
            instance -> instance.group(
                    TestData.CODEC.forGetter(AmbientPresentationGameTestInstance::infoForCodec)
                )
                .apply(instance, AmbientPresentationGameTestInstance::new)
        );

        public AmbientPresentationGameTestInstance(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
            super(info);
        }

        /**
         * Exposes the inherited info() as a getter that the codec's forGetter can reference.
         */
        private TestData<Holder<TestEnvironmentDefinition<?>>> infoForCodec() {
            return info();
        }

        @Override
        public void run(GameTestHelper helper) {
            marsAmbientPresentation(helper);
        }

        @Override
        public MapCodec<? extends GameTestInstance> codec() {
            // The instance reports this codec as its type's codec; it is the one exercised when
            // assertGameTestCodecEncodes encodes an instance.
            return CODEC;
        }

        @Override
        protected MutableComponent typeDescription() {
            return Component.literal("Pelnevio ambient presentation game test");
        }
    }
}
