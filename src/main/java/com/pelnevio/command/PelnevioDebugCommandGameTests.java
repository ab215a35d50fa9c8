/*
 * Registers one NeoForge GameTest that runs Pelnevio debug commands as a newly joined survival
 * player and checks their return codes, the player's dimension and the persisted Pelnevio world
 * state. register builds the TestData and binds it to the nested instance type, whose run method
 * calls debugCommandValidation. That method first checks the instance encodes with max_ticks, then
 * creates the player, makes sure the debug command tree exists, and issues commands in a fixed
 * order. Later steps rely on the state left by earlier ones: the rocket must be placed and
 * prepared before travel, and travel must happen before return-earth. Every failure, whether
 * thrown or a bad result, is rethrown as a helper assertion exception.
 */
package com.pelnevio.command;

import com.google.gson.JsonElement;
import com.pelnevio.content.PelnevioStaticBlocks;
import com.pelnevio.state.PelnevioState;
import com.pelnevio.state.RocketStateRecord;
import com.pelnevio.state.RocketTravelSide;
import com.pelnevio.storm.DustStormController;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

public final class PelnevioDebugCommandGameTests {
    /**
     * Vanilla-namespace structure identifier shared by the registered test and the codec check, so
     * both TestData values describe the same test.
     */
    private static final Identifier EMPTY_STRUCTURE = Identifier.withDefaultNamespace("bastion/blocks/air");

    private PelnevioDebugCommandGameTests() {
    }

    public static void register(RegisterGameTestsEvent event) {
        var environment = event.registerEnvironment(id("debug_commands_environment"), new TestEnvironmentDefinition.AllOf());
        // The same argument list is repeated in assertGameTestCodecEncodes; if one changes, the
        // codec check no longer describes the registered test.
        var data = new TestData<>(environment, EMPTY_STRUCTURE, 900, 0, true, Rotation.NONE, false, 1, 1, true, 0);
        event.registerTest(id("debug_command_validation"), new DebugCommandValidationGameTestInstance(data));
    }

    /**
     * Runs the whole scenario in one tick-free sequence; helper.succeed is reached only if every
     * command and assertion before it passed.
     */
    private static void debugCommandValidation(GameTestHelper helper) {
        assertGameTestCodecEncodes(helper);
        ServerPlayer player = survivalPlayer(helper);
        ensureDebugCommandRegistered(helper);
        // The block directly east of the player, one block along positive X, so it is inside the
        // chunks forced around the spawn point.
        BlockPos offMarsMachinePos = player.blockPosition().east();
        // Puts a Pelnevio machine next to the player outside Mars for the machine and validate
        // commands to find. Flag 3 updates neighbours and notifies clients.
        helper.getLevel().setBlock(offMarsMachinePos, PelnevioStaticBlocks.WATER_TANK.get().defaultBlockState(), 3);

        // The expected numbers are the exact integers these commands return; runExpect passes
        // allowZero so that a zero result reaches the equality check and is reported with both
        // values.
        runExpect(helper, player, "pelnevio debug life status", 3);
        runExpect(helper, player, "pelnevio debug machines status", 2);
        runExpect(helper, player, "pelnevio debug poi status", 2);
        runExpect(helper, player, "pelnevio debug meteor status", 7);
        runExpect(helper, player, "pelnevio debug meteor force", 1);
        // Zero is accepted here because the level is not Mars; the following assertion checks that
        // no EVA record was created for the player's UUID.
        runAllowZero(helper, player, "pelnevio debug eva force empty");
        assertTrue(helper, PelnevioState.world(helper.getLevel()).evaState(player.getUUID()).isEmpty(), "off-Mars debug EVA force should not create an EVA reserve record");
        run(helper, player, "pelnevio debug validate");
        // place, validate, prepare-mars and travel-mars must run in this order; the check after
        // prepare-mars only looks for any rocket record with a Mars endpoint.
        run(helper, player, "pelnevio debug rocket place");
        run(helper, player, "pelnevio debug rocket validate");
        run(helper, player, "pelnevio debug rocket prepare-mars");
        assertTrue(helper, PelnevioState.world(helper.getLevel()).rockets().stream().anyMatch(record -> record.mars().isPresent()), "debug landing preparation should save a Mars endpoint");
        run(helper, player, "pelnevio debug rocket travel-mars");
        // Picks the first record whose active side is MARS; if none exists, orElseThrow turns the
        // absence into an assertion failure with the given message.
        RocketStateRecord activeMarsRecord = PelnevioState.world(helper.getLevel()).rockets().stream()
                .filter(record -> record.activeSide() == RocketTravelSide.MARS)
                .findFirst()
                .orElseThrow(() -> helper.assertionException(Component.literal("debug travel should save an active Mars-side rocket")));
        assertEquals(helper, activeMarsRecord.mars().orElseThrow().dimension(), player.level().dimension(), "debug travel should move player to the saved Mars-side endpoint dimension");
        run(helper, player, "pelnevio debug terrain status");
        // The assertions below treat 50_000 ticks as daytime and 61_000 as night for the dust
        // storm checks.
        setDefaultClockTime(player.level(), 50_000L);
        // The chat command path is expected to refuse in this non-Mars level, so zero is allowed
        // and only the inactive state is asserted.
        runAllowZero(helper, player, "pelnevio debug dust_storm");
        assertTrue(helper, !DustStormController.isActive(player.level()), "debug Dust Storm force should refuse non-Mars GameTest level");
        // The test hook forces a storm even though the level is not Mars, and the following checks
        // read both the controller's active flag and the saved world state.
        DustStormController.DebugResult daytimeForce = DustStormController.forceForPlayerForTest(player, false);
        assertTrue(helper, daytimeForce.success(), "debug Dust Storm test force should accept daytime");
        assertTrue(helper, DustStormController.isActive(player.level(), false), "debug Dust Storm test force should activate during daytime");
        assertTrue(helper, PelnevioState.world(player.level()).dustStorm().active(), "debug Dust Storm test force should persist active storm state");
        setDefaultClockTime(player.level(), 61_000L);
        // Syncs the controller after the clock moves to 61_000, so the daytime storm can be
        // cleared before the night force attempt and the inactive check.
        DustStormController.syncForTest(player.level(), false);
        DustStormController.DebugResult nightForce = DustStormController.forceForPlayerForTest(player, false);
        assertTrue(helper, !nightForce.success(), "debug Dust Storm test force should refuse night");
        assertTrue(helper, !DustStormController.isActive(player.level(), false), "debug Dust Storm should clear after daytime ends");
        // Clears the debug force so it does not carry over into the later EVA and return steps.
        DustStormController.clearDebugForceForTest();
        runAllowZero(helper, player, "pelnevio debug eva force empty");
        assertTrue(helper, PelnevioState.world(helper.getLevel()).evaState(player.getUUID()).isEmpty(), "off-Mars debug EVA force should remain inactive");
        run(helper, player, "pelnevio debug eva tick");
        run(helper, player, "pelnevio debug rocket return-earth");
        // Return must land in the overworld key exactly, not just leave the Mars-side dimension.
        assertEquals(helper, Level.OVERWORLD, player.level().dimension(), "debug return should move player to Earth");
        run(helper, player, "pelnevio debug life spawn-habitat");
        // nearbyBlock searches a box around the player's position after the command, not around
        // the test origin.
        assertTrue(helper, nearbyBlock(helper.getLevel(), player.blockPosition(), PelnevioStaticBlocks.HABITAT_CORE.get()), "debug habitat should place a Habitat Core near the operator");
        helper.succeed();
    }

    /**
     * Builds an instance with a direct holder rather than the registered environment and encodes
     * it through DIRECT_CODEC; getOrThrow failures and any other RuntimeException become an
     * assertion with the exception message.
     */
    private static void assertGameTestCodecEncodes(GameTestHelper helper) {
        TestData<Holder<TestEnvironmentDefinition<?>>> data = new TestData<>(Holder.direct(new TestEnvironmentDefinition.AllOf()), EMPTY_STRUCTURE, 900, 0, true, Rotation.NONE, false, 1, 1, true, 0);
        GameTestInstance instance = new DebugCommandValidationGameTestInstance(data);
        try {
            JsonElement encoded = GameTestInstance.DIRECT_CODEC.encodeStart(JsonOps.INSTANCE, instance).getOrThrow();
            if (!encoded.getAsJsonObject().has("max_ticks")) {
                throw helper.assertionException(Component.literal("Pelnevio debug command GameTest codec omitted max_ticks: " + encoded));
            }
        } catch (RuntimeException exception) {
            throw helper.assertionException(Component.literal("Pelnevio debug command GameTest codec failed: " + exception.getMessage()));
        }
    }

    /**
     * Registers the debug tree only when "pelnevio debug" is absent from the dispatcher, so a run
     * with commands already registered does not register them twice.
     */
    private static void ensureDebugCommandRegistered(GameTestHelper helper) {
        // Uses the live server dispatcher, the same one run executes against.
        CommandDispatcher<CommandSourceStack> dispatcher = helper.getLevel().getServer().getCommands().getDispatcher();
        // getChild returns null when a node is absent; ofNullable plus map yields empty if either
        // "pelnevio" or its "debug" child is missing.
        if (Optional.ofNullable(dispatcher.getRoot().getChild("pelnevio"))
                .map(root -> root.getChild("debug"))
                .isEmpty()) {
            dispatcher.register(PelnevioDebugCommands.rootCommand());
        }
    }

    /**
     * Strict form: a zero result counts as a failure.
     */
    private static int run(GameTestHelper helper, ServerPlayer player, String command) {
        return run(helper, player, command, false);
    }

    private static int runAllowZero(GameTestHelper helper, ServerPlayer player, String command) {
        return run(helper, player, command, true);
    }

    /**
     * Compares the raw return value; the message names the command so a mismatch points at the
     * step.
     */
    private static void runExpect(GameTestHelper helper, ServerPlayer player, String command, int expected) {
        int result = run(helper, player, command, true);
        assertEquals(helper, expected, result, command + " result");
    }

    /**
     * The source has gamemaster permission and suppressed output, so permission checks pass and
     * feedback is not sent. Negative results always fail; zero fails only when allowZero is false.
     * Parse and execution exceptions are caught and rewrapped with the command text.
     */
    private static int run(GameTestHelper helper, ServerPlayer player, String command, boolean allowZero) {
        CommandSourceStack source = player.createCommandSourceStack()
                .withPermission(LevelBasedPermissionSet.GAMEMASTER)
                .withSuppressedOutput();
        try {
            int result = helper.getLevel().getServer().getCommands().getDispatcher().execute(command, source);
            if (result < 0 || (!allowZero && result == 0)) {
                throw helper.assertionException(Component.literal(command + " returned " + result));
            }
            return result;
        } catch (Exception exception) {
            throw helper.assertionException(Component.literal(command + " failed: " + exception.getMessage()));
        }
    }

    /**
     * Creates a real ServerPlayer with a random UUID, so each run starts with no saved EVA or
     * other per-player state keyed by an earlier UUID.
     */
    private static ServerPlayer survivalPlayer(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        CommonListenerCookie cookie = CommonListenerCookie.createInitial(new GameProfile(UUID.randomUUID(), "pelnevio-debug-test"), false);
        ServerPlayer player = new ServerPlayer(level.getServer(), level, cookie.gameProfile(), cookie.clientInformation());
        Connection connection = new Connection(PacketFlow.SERVERBOUND);
        // Wrapping the connection in an EmbeddedChannel gives it a channel, so placeNewPlayer can
        // send packets without a network socket.
        new EmbeddedChannel(connection);
        level.getServer().getPlayerList().placeNewPlayer(connection, player, cookie);
        // Survival mode with invulnerable, instabuild and mayfly all cleared; onUpdateAbilities
        // pushes the changed abilities to the player.
        player.gameMode.changeGameModeForPlayer(GameType.SURVIVAL);
        player.getAbilities().invulnerable = false;
        player.getAbilities().instabuild = false;
        player.getAbilities().mayfly = false;
        player.onUpdateAbilities();
        player.setInvulnerable(false);
        // Position relative to the test origin; radius 4 forces a 9 by 9 grid of 81 chunks around
        // it.
        BlockPos pos = helper.absolutePos(new BlockPos(32, 24, 32));
        forceChunks(level, pos, 4);
        // Adds 0.5 on X and Z to stand in the block centre, facing yaw 180.
        player.snapTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, 180.0F, 0.0F);
        return player;
    }

    /**
     * If the dimension type has no default clock, the time is left unchanged and the following
     * checks run against the current time.
     */
    private static void setDefaultClockTime(ServerLevel level, long ticks) {
        level.dimensionType().defaultClock()
                .ifPresent(clock -> level.getServer().clockManager().setTotalTicks(clock, ticks));
    }

    private static void forceChunks(ServerLevel level, BlockPos center, int radius) {
        // floorDiv keeps negative coordinates in the right chunk: x = -1 gives chunk -1, where
        // plain division would give 0.
        int centerChunkX = Math.floorDiv(center.getX(), 16);
        int centerChunkZ = Math.floorDiv(center.getZ(), 16);
        for (int chunkX = centerChunkX - radius; chunkX <= centerChunkX + radius; chunkX++) {
            for (int chunkZ = centerChunkZ - radius; chunkZ <= centerChunkZ + radius; chunkZ++) {
                // Chunks are set forced and are not released anywhere in this class.
                level.setChunkForced(chunkX, chunkZ, true);
            }
        }
    }

    /**
     * Scans a 33 by 13 by 33 box, 14,157 positions, from 4 below to 8 above the centre, and
     * returns at the first match.
     */
    private static boolean nearbyBlock(ServerLevel level, BlockPos center, Block block) {
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-16, -4, -16), center.offset(16, 8, 16))) {
            if (level.getBlockState(pos).is(block)) {
                return true;
            }
        }
        return false;
    }

    private static void assertTrue(GameTestHelper helper, boolean condition, String context) {
        if (!condition) {
            throw helper.assertionException(Component.literal(context));
        }
    }

    /**
     * expected must not be null; ints are boxed, so Integer.equals compares values, and dimension
     * keys compare with their own equals.
     */
    private static <T> void assertEquals(GameTestHelper helper, T expected, T actual, String context) {
        if (!expected.equals(actual)) {
            throw helper.assertionException(Component.literal(context + " expected " + expected + ", found " + actual));
        }
    }

    /**
     * Every id registered here is in the "pelnevio" namespace.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("pelnevio", path);
    }

    /**
     * Test instance type whose only data is its TestData; running it delegates to
     * debugCommandValidation.
     */
    public static final class DebugCommandValidationGameTestInstance extends GameTestInstance {
        /**
         * Encodes and decodes only the TestData fields, reading them through infoForCodec and
         * rebuilding through the public constructor.
         */
        public static final MapCodec<DebugCommandValidationGameTestInstance> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(TestData.CODEC.forGetter(DebugCommandValidationGameTestInstance::infoForCodec))
                .apply(instance, DebugCommandValidationGameTestInstance::new));

        public DebugCommandValidationGameTestInstance(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
            super(info);
        }

        /**
         * Getter used by the codec's method reference; it returns the same TestData passed to the
         * constructor.
         */
        private TestData<Holder<TestEnvironmentDefinition<?>>> infoForCodec() {
            return this.info();
        }

        @Override
        public void run(GameTestHelper helper) {
            debugCommandValidation(helper);
        }

        @Override
        public MapCodec<? extends GameTestInstance> codec() {
            // DIRECT_CODEC dispatches on this codec, so the encoding check in
            // assertGameTestCodecEncodes goes through CODEC.
            return CODEC;
        }

        @Override
        protected MutableComponent typeDescription() {
            return Component.literal("Pelnevio debug command validation game test");
        }
    }
}
