/*
 * Registers four NeoForge game tests that drive the life-support, battery and dust-storm logic
 * through test-only entry points and check the results. register builds one shared TestData and
 * wraps each scenario in its own GameTestInstance subclass, whose run forwards to a private static
 * scenario method here. Scenarios place blocks through helpers that force-load the chunk first,
 * then call LifeSupportController, BatteryPowerController, LifeSupportCoverage and the dust-storm
 * controllers, and fail through helper.assertionException. Steps inside a scenario share the
 * level's PelnevioWorldState and its default clock, so each step depends on the clock time and the
 * battery, rocket and EVA records that earlier steps leave behind. The storm scenario also
 * connects a full player over an embedded Netty channel so the packets sent to it can be read
 * back.
 */
package com.pelnevio.life;

import com.pelnevio.content.PelnevioLedStatus;
import com.pelnevio.content.PelnevioStaticBlocks;
import com.pelnevio.machine.BatteryBlock;
import com.pelnevio.machine.BatteryStatus;
import com.pelnevio.poi.MarsRouteBeaconTracker;
import com.pelnevio.state.BatteryRecord;
import com.pelnevio.state.PelnevioState;
import com.pelnevio.state.PelnevioWorldState;
import com.pelnevio.state.RocketEndpoint;
import com.pelnevio.state.RocketId;
import com.pelnevio.state.RocketLifecycleState;
import com.pelnevio.state.RocketStateRecord;
import com.pelnevio.state.RocketTravelSide;
import com.pelnevio.storm.DustStormController;
import com.pelnevio.storm.DustStormEffectsController;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.channel.embedded.EmbeddedChannel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Vec3i;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.gametest.framework.TestEnvironmentDefinition;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ClientboundLevelParticlesPacket;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.registries.DeferredBlock;

public final class LifeSupportGameTests {
    /**
     * Structure id given to TestData as the template every test runs in; the scenarios place their
     * own blocks at offsets from the test origin or at fixed world coordinates and do not rely on
     * blocks inside this template.
     */
    private static final Identifier EMPTY_STRUCTURE = Identifier.withDefaultNamespace("bastion/blocks/air");

    private LifeSupportGameTests() {
    }

    /**
     * Receives the NeoForge registration event, registers one environment and then four tests that
     * all reuse the same TestData, so any change to the values below affects every scenario at
     * once. Ids go through id, so "eva_oxygen_exposure_rules" becomes
     * pelnevio:eva_oxygen_exposure_rules.
     */
    public static void register(RegisterGameTestsEvent event) {
        // An AllOf with no entries, so the environment adds no setup of its own and each scenario
        // prepares the clock, storm and world state it needs itself.
        Holder<TestEnvironmentDefinition<?>> environment = event.registerEnvironment(
                id("life_support_environment"),
                new TestEnvironmentDefinition.AllOf()
        );
        // Rotation.NONE matters because helper.absolutePos applies the test's rotation: with no
        // rotation, the x and z offsets the scenarios write, such as 520 east, map onto the world
        // axes unchanged.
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

        // Each instance class only forwards run to one scenario method; its codec lets the
        // registry read and write the instance as its TestData alone.
        event.registerTest(id("eva_oxygen_exposure_rules"), new EvaOxygenGameTestInstance(data));
        event.registerTest(id("life_support_coverage_evaluation"), new CoverageGameTestInstance(data));
        event.registerTest(id("battery_power_fallback"), new BatteryPowerGameTestInstance(data));
        event.registerTest(id("dust_storm_gameplay_hud_visuals"), new DustStormGameplayGameTestInstance(data));
    }

    /**
     * EVA reserve rules for one mock player, advanced one tick at a time with hand-set reserves.
     * Trace: 8440 exposed on Mars loses 40 and lands on 8400 with WARNING; 0 stays 0 with EMPTY
     * and both damage and slowness; a covered tick refills to 18000; off Mars 1200 comes back
     * unchanged as CRITICAL with no penalty flags. Most steps overwrite the stored reserve first
     * so they don't depend on the previous step.
     */
    private static void evaOxygenExposureRules(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.gameMode.changeGameModeForPlayer(GameType.SURVIVAL);
        // The world state is fetched once and reused; putEvaState stores a record keyed by the
        // player's UUID, which is how each step sets the reserve it starts from.
        PelnevioWorldState state = PelnevioState.world(helper.getLevel());
        state.putEvaState(new EvaPlayerState(player.getUUID(), 8440));

        // The first context flag is the one cleared in the off-Mars step and the second the one
        // set in the covered step; tickPlayerForTest both returns the result and applies its
        // effects to the player.
        EvaOxygenRules.TickResult warningResult = LifeSupportController.tickPlayerForTest(
                player,
                new LifeSupportContext(true, false)
        );
        // One exposed tick takes 40 off 8440, and 8400 is expected to report WARNING while still
        // carrying neither penalty flag.
        assertResult(helper, warningResult, 8400, EvaOxygenStatus.WARNING, false, false);

        // Reserve forced to 0 so the next tick starts from an already empty reserve.
        state.putEvaState(new EvaPlayerState(player.getUUID(), 0));
        EvaOxygenRules.TickResult emptyResult = LifeSupportController.tickPlayerForTest(
                player,
                new LifeSupportContext(true, false)
        );
        // An empty reserve cannot fall further, so the tick result must stay at 0 and request both
        // penalties; the slowness check below shows the effect really lands on the player, not
        // only in the result.
        assertResult(helper, emptyResult, 0, EvaOxygenStatus.EMPTY, true, true);
        if (!player.hasEffect(MobEffects.SLOWNESS)) {
            throw helper.assertionException(Component.literal("Expected empty EVA exposure to apply slowness"));
        }

        // Runs straight after the empty step without resetting the reserve, so it checks both the
        // refill from 0 to 18000 and that coverage removes the slowness that step applied.
        EvaOxygenRules.TickResult coveredResult = LifeSupportController.tickPlayerForTest(
                player,
                new LifeSupportContext(true, true)
        );
        assertResult(helper, coveredResult, 18000, EvaOxygenStatus.SAFE, false, false);
        if (player.hasEffect(MobEffects.SLOWNESS)) {
            throw helper.assertionException(Component.literal("Expected coverage to clear exposure slowness"));
        }

        // With both context flags false, 1200 comes back unchanged: the status still reflects the
        // low reserve as CRITICAL, but neither damage nor slowness is requested.
        state.putEvaState(new EvaPlayerState(player.getUUID(), 1200));
        EvaOxygenRules.TickResult offMarsResult = LifeSupportController.tickPlayerForTest(
                player,
                new LifeSupportContext(false, false)
        );
        assertResult(helper, offMarsResult, 1200, EvaOxygenStatus.CRITICAL, false, false);
        // Runs last with two fresh mock players in the same state, checking that records under
        // different UUIDs do not affect each other.
        assertMultiplePlayerEvaStateIsolation(helper, state);
        helper.succeed();
    }

    /**
     * Coverage checks, each on its own site placed at a distinct offset from the test origin; the
     * order is role checks, rockets, then the clock change, then Habitat Core and Oxygen Generator
     * checks.
     */
    private static void lifeSupportCoverageEvaluation(GameTestHelper helper) {
        assertCoverageBlockRoles(helper);
        assertRocketCoverage(helper);
        // Clock set to 0 before the Habitat Core checks because their powered radius comes from a
        // sky-exposed Solar Panel, and the battery scenario shows panels stop counting once the
        // clock is at 12000; the role and rocket checks above involve no panel.
        setDefaultClockTime(helper.getLevel(), 0L);
        assertHabitatCoreCoverage(helper);
        assertOxygenGeneratorCoverageHook(helper);
        helper.succeed();
    }

    /**
     * Battery power in stages: status-click handling, one solar charge split across three
     * batteries, daytime charging and solar-powered core coverage, a forced dust storm, night
     * discharge to empty, a panel that cannot charge at night, a battery beyond link distance, and
     * removal of a record whose block is gone. processLevelForTest is called at rising game times
     * 200, 400, … 1400, so the charge each stage sees depends on the passes before it.
     */
    private static void batteryPowerFallback(GameTestHelper helper) {
        assertInspectableLifeSupportStates(helper);

        ServerLevel level = helper.getLevel();
        PelnevioWorldState state = PelnevioState.world(level);
        // splitSolar and its three batteries sit in one row, one block apart, far to the east of
        // the other stages' sites.
        BlockPos splitSolar = helper.absolutePos(new BlockPos(520, 4, 8));
        BlockPos splitFirst = splitSolar.offset(1, 0, 0);
        BlockPos splitSecond = splitSolar.offset(2, 0, 0);
        BlockPos splitThird = splitSolar.offset(3, 0, 0);
        // Clock set to 0 before the split stage, the same daytime value the later linked-panel
        // stage runs under.
        setDefaultClockTime(level, 0L);
        placeSkyExposedSolar(helper, splitSolar);
        // The panel is sky-exposed in daytime, yet the two-argument overloads must report it
        // inactive with a RED LED in this level, while the later three-argument calls passing
        // false report a linked panel GREEN at the same clock time.
        if (BatteryPowerController.isSolarPanelActive(level, splitSolar)) {
            throw helper.assertionException(Component.literal("Production Solar Panel active check should be Mars-only"));
        }
        assertLedStatus(
                helper,
                PelnevioLedStatus.RED,
                LifeSupportController.solarPanelLedStatus(level, splitSolar),
                "off-Mars Solar Panel LED"
        );
        placeBattery(helper, splitFirst);
        placeBattery(helper, splitSecond);
        placeBattery(helper, splitThird);
        // The three batteries are reused as click targets; that method also places a Habitat Core
        // 8 blocks east of splitSolar and a Route Beacon one block past it, and those blocks stay
        // in place for the pass below.
        assertInspectableLifeSupportRightClickEvents(helper, level, splitSolar, splitFirst);
        // 200 units are shared three ways: 66 each leaves a remainder of 2, which the expectations
        // give to the first two batteries, so 67 + 67 + 66 still totals exactly 200.
        BatteryPowerController.processLevelForTest(level, 200L, false);
        assertBatteryCharge(helper, splitFirst, 67, "first split Battery charge");
        assertBatteryCharge(helper, splitSecond, 67, "second split Battery charge");
        assertBatteryCharge(helper, splitThird, 66, "third split Battery charge");
        // The charge came from the pass at 200, so a refresh at 599 must still show YELLOW at
        // level 1 and one at 601 must show NEUTRAL; the charging indicator outlasts 399 ticks
        // after that pass and is gone by 401.
        BatteryPowerController.refreshBatteryVisual(level, splitFirst, 599L);
        assertBatteryVisual(helper, splitFirst, BatteryStatus.YELLOW, 1, "charging Battery visual persists");
        BatteryPowerController.refreshBatteryVisual(level, splitFirst, 601L);
        assertBatteryVisual(helper, splitFirst, BatteryStatus.NEUTRAL, 1, "charging Battery visual expires");

        // Second site: a core with a battery 2 blocks east and a panel 4 blocks east, close enough
        // that both link to the core in the checks below.
        BlockPos core = helper.absolutePos(new BlockPos(520, 4, 80));
        BlockPos battery = core.offset(2, 0, 0);
        BlockPos solar = core.offset(4, 0, 0);
        place(helper, core, PelnevioStaticBlocks.HABITAT_CORE);
        placeBattery(helper, battery);
        placeSkyExposedSolar(helper, solar);

        // Two passes 200 ticks apart; the expected 400 units equal two passes of the 200 units the
        // split stage produced in one.
        BatteryPowerController.processLevelForTest(level, 400L, false);
        BatteryPowerController.processLevelForTest(level, 600L, false);
        assertBatteryCharge(helper, battery, 400, "daytime linked Solar Panel should charge Battery");
        assertBatteryVisual(helper, battery, BatteryStatus.YELLOW, 1, "charging Battery visual");
        assertLedStatus(
                helper,
                PelnevioLedStatus.GREEN,
                LifeSupportController.solarPanelLedStatus(level, solar, false),
                "active linked Solar Panel LED"
        );
        assertLedStatus(
                helper,
                PelnevioLedStatus.GREEN,
                LifeSupportController.habitatCoreLedStatus(level, core, false),
                "solar-powered Habitat Core LED"
        );
        // With a linked panel active in daytime the core gets the powered radius of 24, so a point
        // exactly 24 blocks east must be covered with source POWERED_HABITAT_CORE.
        assertCovered(
                helper,
                core.offset(24, 0, 0),
                LifeSupportCoverage.CoverageSource.POWERED_HABITAT_CORE,
                24,
                "solar-powered Habitat Core coverage"
        );

        // Clock moved to 50000 with the storm forced until 52400, so the storm is active at this
        // moment and the linked panel that was GREEN must now read inactive and RED.
        setDefaultClockTime(level, 50000L);
        DustStormController.forceUntilTickForTest(52400L);
        // The force is set through a static controller call, so clearing it in finally keeps it
        // from carrying into the later stages and other tests when an assertion throws.
        try {
            if (BatteryPowerController.isSolarPanelActive(level, solar, false)) {
                throw helper.assertionException(Component.literal("Dust Storm should shut down linked Solar Panel"));
            }
            assertLedStatus(
                    helper,
                    PelnevioLedStatus.RED,
                    LifeSupportController.solarPanelLedStatus(level, solar, false),
                    "Dust Storm Solar Panel LED"
            );
        } finally {
            DustStormController.clearDebugForceForTest();
        }
        // With the storm cleared and the clock at 12000, the pass at 800 draws on the battery
        // instead of charging it: 400 drops to 200 and the block shows BLUE at level 1.
        setDefaultClockTime(level, 12000L);
        BatteryPowerController.processLevelForTest(
                level,
                800L,
                false
        );
        assertBatteryCharge(helper, battery, 200, "night Habitat Core should discharge Battery");
        assertBatteryVisual(helper, battery, BatteryStatus.BLUE, 1, "discharging Battery visual");
        // A refresh 100 ticks after the discharge pass must keep BLUE, so the discharging
        // indicator is still held that long after the pass.
        BatteryPowerController.refreshBatteryVisual(level, battery, 900L);
        assertBatteryVisual(helper, battery, BatteryStatus.BLUE, 1, "discharging Battery visual persists");
        assertLedStatus(
                helper,
                PelnevioLedStatus.RED,
                LifeSupportController.solarPanelLedStatus(level, solar, false),
                "night Solar Panel LED"
        );
        assertLedStatus(
                helper,
                PelnevioLedStatus.GREEN,
                LifeSupportController.habitatCoreLedStatus(level, core, false),
                "Battery-backed Habitat Core LED"
        );
        // Evaluated directly so the power flags can be read as well as the source: at night the
        // 24-block radius must still hold, reporting battery power and no solar power.
        LifeSupportCoverage.CoverageResult batteryCoverage = LifeSupportCoverage.evaluateForTest(
                level,
                core.offset(24, 0, 0),
                LifeSupportCoverage.OxygenGeneratorWaterAccess.UNAVAILABLE
        );
        assertCoverageSource(helper, LifeSupportCoverage.CoverageSource.POWERED_HABITAT_CORE, batteryCoverage,
                "Battery-backed Habitat Core should stay powered at night");
        if (!batteryCoverage.poweredByBattery() || batteryCoverage.poweredBySolar()) {
            throw helper.assertionException(Component.literal("Expected night coverage to be Battery-powered only"));
        }

        // A second night pass 200 ticks later takes the remaining 200, leaving 0; the battery then
        // shows RED at level 0 and the core LED drops from GREEN to YELLOW.
        BatteryPowerController.processLevelForTest(
                level,
                1000L,
                false
        );
        assertBatteryCharge(helper, battery, 0, "second night interval should empty Battery");
        assertBatteryVisual(helper, battery, BatteryStatus.RED, 0, "empty Battery visual");
        assertLedStatus(
                helper,
                PelnevioLedStatus.YELLOW,
                LifeSupportController.habitatCoreLedStatus(level, core, false),
                "empty Battery Habitat Core LED"
        );
        // With no charge the core falls back to its unpowered reach, so 9 blocks out, one past the
        // unpowered radius of 8 checked in the coverage scenario, must be uncovered.
        assertUncovered(
                helper,
                core.offset(9, 0, 0),
                "empty Battery should not power extended Habitat Core radius"
        );

        // A fresh panel and battery placed while the clock is still at 12000; the pass at 1200
        // must leave the new battery at 0.
        BlockPos nightSolar = helper.absolutePos(new BlockPos(600, 4, 8));
        BlockPos nightBattery = nightSolar.offset(1, 0, 0);
        placeSkyExposedSolar(helper, nightSolar);
        placeBattery(helper, nightBattery);
        BatteryPowerController.processLevelForTest(
                level,
                1200L,
                false
        );
        assertBatteryCharge(helper, nightBattery, 0, "night Solar Panel should not charge Battery");

        // The battery sits 11 blocks from this core and is given 1000 units directly, so a lack of
        // charge cannot explain the result; the core must still not reach 9 blocks, showing 11 is
        // beyond the battery link distance while the 2 blocks used earlier is within it.
        BlockPos radiusCore = helper.absolutePos(new BlockPos(640, 4, 80));
        BlockPos radiusBattery = radiusCore.offset(11, 0, 0);
        place(helper, radiusCore, PelnevioStaticBlocks.HABITAT_CORE);
        placeBattery(helper, radiusBattery);
        state.putBatteryRecord(new BatteryRecord(
                level.dimension(),
                radiusBattery,
                1000,
                0L
        ));
        assertUncovered(
                helper,
                radiusCore.offset(9, 0, 0),
                "Battery outside link radius should not power Habitat Core"
        );

        // The battery is registered through placeBattery, then its block is replaced with air
        // without any battery-aware call, leaving a record with no block; the pass at 1400 must
        // drop that record.
        BlockPos staleBattery = helper.absolutePos(new BlockPos(680, 4, 8));
        placeBattery(helper, staleBattery);
        level.setBlock(staleBattery, Blocks.AIR.defaultBlockState(), 3);
        BatteryPowerController.processLevelForTest(
                level,
                1400L,
                false
        );
        if (state.batteryRecord(level.dimension(), staleBattery).isPresent()) {
            throw helper.assertionException(Component.literal("Expected stale Battery state to be removed"));
        }
        helper.succeed();
    }

    /**
     * Checks the inspectable-state test on default block states only: Battery, Solar Panel and
     * Habitat Core must count as inspectable, Route Beacon must not.
     */
    private static void assertInspectableLifeSupportStates(GameTestHelper helper) {
        if (!LifeSupportEvents.isInspectableLifeSupportState(
                PelnevioStaticBlocks.BATTERY.get().defaultBlockState()
        )) {
            throw helper.assertionException(Component.literal("Battery status click should be consumed"));
        }
        if (!LifeSupportEvents.isInspectableLifeSupportState(
                PelnevioStaticBlocks.SOLAR_PANEL.get().defaultBlockState()
        )) {
            throw helper.assertionException(Component.literal("Solar Panel status click should be consumed"));
        }
        if (!LifeSupportEvents.isInspectableLifeSupportState(
                PelnevioStaticBlocks.HABITAT_CORE.get().defaultBlockState()
        )) {
            throw helper.assertionException(Component.literal("Habitat Core status click should be consumed"));
        }
        // Route Beacon has to stay non-inspectable, so the click handler leaves its right-click to
        // the normal block-item flow.
        if (LifeSupportEvents.isInspectableLifeSupportState(
                PelnevioStaticBlocks.ROUTE_BEACON.get().defaultBlockState()
        )) {
            throw helper.assertionException(Component.literal("Route Beacon should keep normal block-item placement behavior"));
        }
    }

    /**
     * Sends synthetic RightClickBlock events straight into LifeSupportEvents.onRightClickBlock and
     * checks the cancellation each leaves. The core goes 8 blocks east of the given panel and the
     * beacon one block past the core.
     */
    private static void assertInspectableLifeSupportRightClickEvents(GameTestHelper helper, ServerLevel level, BlockPos solar, BlockPos battery) {
        BlockPos core = solar.offset(8, 0, 0);
        BlockPos routeBeacon = core.offset(1, 0, 0);
        place(helper, core, PelnevioStaticBlocks.HABITAT_CORE);
        place(helper, routeBeacon, PelnevioStaticBlocks.ROUTE_BEACON);
        // A mock player is enough because only the event objects are checked; it is disconnected
        // once every check has passed.
        ServerPlayer player = helper.makeMockServerPlayerInLevel();

        assertRightClickConsumed(helper, player, battery, "Battery");
        assertRightClickConsumed(helper, player, solar, "Solar Panel");
        assertRightClickConsumed(helper, player, core, "Habitat Core");

        PlayerInteractEvent.RightClickBlock routeBeaconClick = rightClick(player, routeBeacon);
        LifeSupportEvents.onRightClickBlock(routeBeaconClick);
        if (routeBeaconClick.isCanceled()) {
            throw helper.assertionException(Component.literal("Route Beacon status click should not be consumed"));
        }

        player.connection.disconnect(Component.literal("life support interaction test complete"));
    }

    /**
     * Passes only when the handler both cancels the event and leaves a cancellation result that
     * consumes the action.
     */
    private static void assertRightClickConsumed(GameTestHelper helper, ServerPlayer player, BlockPos pos, String context) {
        PlayerInteractEvent.RightClickBlock event = rightClick(player, pos);
        LifeSupportEvents.onRightClickBlock(event);
        if (!event.isCanceled()) {
            throw helper.assertionException(Component.literal(context + " right-click event should be canceled"));
        }
        // A canceled event whose result does not consume the action fails here even though the
        // cancel check above passed.
        if (!event.getCancellationResult().consumesAction()) {
            throw helper.assertionException(Component.literal(context + " right-click event should consume action"));
        }
    }

    /**
     * Main-hand click on the top face, hit at the block centre with inside set to false, so the
     * hit result and the event both name pos.
     */
    private static PlayerInteractEvent.RightClickBlock rightClick(ServerPlayer player, BlockPos pos) {
        return new PlayerInteractEvent.RightClickBlock(
                player,
                InteractionHand.MAIN_HAND,
                pos,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)
        );
    }

    /**
     * Dust storm with a connected player at fixed coordinates around (2048, 96, 2048). The player
     * starts 30 blocks east of the core, outside the powered radius of 24, to check drain and
     * slowness; moves to 20 blocks east, where the battery powers the core because the storm stops
     * the panel, to check HUD text and beacon discovery; then particles and the beacon strobe are
     * checked; finally the storm is cleared and the clearing HUD checked.
     */
    private static void dustStormGameplayHudVisuals(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        // Tracked players are cleared before anything else so this scenario's HUD and effect
        // tracking start empty.
        DustStormEffectsController.clearTrackedPlayersForTest();
        setDefaultClockTime(level, 50000L);
        DustStormController.forceUntilTickForTest(52400L);

        // Fixed coordinates instead of helper.absolutePos so the distance and direction in the HUD
        // text are known exactly.
        BlockPos core = new BlockPos(2048, 96, 2048);
        BlockPos battery = core.offset(2, 0, 0);
        BlockPos solar = core.offset(4, 0, 0);
        BlockPos exposedPlayerPos = core.offset(30, 0, 0);
        BlockPos coveredHudPos = core.offset(20, 0, 0);
        // From coveredHudPos the beacon is 12 east and 28 north: sqrt(144 + 784) = sqrt(928) ≈
        // 30.46, which the expected HUD text shows as 30 blocks north-east.
        BlockPos beacon = coveredHudPos.offset(12, 0, -28);
        // Declared outside the try so finally can disconnect it; it stays null if setup throws
        // before the player joins.
        ConnectedPlayer connected = null;
        try {
            forceChunk(level, core);
            forceChunk(level, exposedPlayerPos);
            forceChunk(level, coveredHudPos);
            forceChunk(level, beacon);
            place(level, core, PelnevioStaticBlocks.HABITAT_CORE);
            placeBattery(level, battery);
            placeSkyExposedSolar(level, solar);
            level.setBlock(beacon, PelnevioStaticBlocks.ROUTE_BEACON.get().defaultBlockState(), 3);
            // The battery record is overwritten with 1000 units so the battery can power the core
            // during the storm without a charging stage first.
            PelnevioState.world(level).putBatteryRecord(new BatteryRecord(
                    level.dimension(),
                    battery,
                    1000,
                    0L
            ));

            // The player is built through the server player list, facing north, named after its
            // facing as "life-support-north".
            connected = connectedSurvivalPlayer(helper, level, exposedPlayerPos, Direction.NORTH);
            ServerPlayer player = connected.player();
            EmbeddedChannel channel = connected.channel();
            // Discards the packets sent while joining; each later drainOutbound also empties the
            // channel, so every assertion sees only the packets produced by the step before it.
            drainOutbound(channel);
            PelnevioState.world(level).putEvaState(new EvaPlayerState(
                    player.getUUID(),
                    10000
            ));

            // Called after the force and before any context is read; the same call is repeated
            // after the force is cleared so the controller picks up the end of the storm.
            DustStormController.syncForTest(level, false);
            // At 30 blocks the player is outside every powered radius, so the context must be
            // uncovered and carry a drain multiplier of exactly 1.6; the comparison is exact on
            // the double.
            LifeSupportContext exposedStormContext = LifeSupportContext.forPlayerForTest(player, true, false);
            if (exposedStormContext.covered()
                    || exposedStormContext.evaDrainMultiplier() != 1.6) {
                throw helper.assertionException(Component.literal("Expected Dust Storm context to drain exposed EVA faster"));
            }
            // One tick at 1.6 times the exposed drain of 40 seen in the EVA scenario takes 64 off:
            // 10000 − 64 = 9936, with no penalty flags at that reserve.
            EvaOxygenRules.TickResult result = LifeSupportController.tickPlayerForTest(player, exposedStormContext);
            assertResult(
                    helper,
                    result,
                    9936,
                    EvaOxygenStatus.SAFE,
                    false,
                    false
            );
            // The storm's own slowness is applied even though the EVA result asks for none;
            // assertStormSlowness then requires amplifier 0 with time left.
            DustStormEffectsController.applyMovementPenaltyForTest(player, result, false);
            assertStormSlowness(helper, player);
            // Reuses the exposed storm context and resets the reserve to 3600, so it has to run
            // before the player moves to the covered position.
            assertCriticalEvaSlownessIsNotOverriddenByDustStorm(helper, player, exposedStormContext);

            // Yaw 180 faces north; centring on the block makes blockPosition exactly
            // coveredHudPos, which the beacon distance of 30 depends on.
            player.snapTo(
                    coveredHudPos.getX() + 0.5D,
                    coveredHudPos.getY(),
                    coveredHudPos.getZ() + 0.5D,
                    180.0F,
                    0.0F
            );
            // Tells the chunk source about the move so chunk tracking follows the teleport, as
            // connectedSurvivalPlayer does after its own snapTo.
            level.getChunkSource().move(player);
            // Evaluated at the player's new block with water unavailable; during the storm the
            // panel does not count, so coverage 20 blocks out must come from the battery alone.
            LifeSupportCoverage.CoverageResult batteryCoverage = LifeSupportCoverage.evaluateForTest(
                    level,
                    player.blockPosition(),
                    LifeSupportCoverage.OxygenGeneratorWaterAccess.UNAVAILABLE
            );
            if (!batteryCoverage.covered()
                    || !batteryCoverage.poweredByBattery()
                    || batteryCoverage.poweredBySolar()) {
                throw helper.assertionException(Component.literal("Expected storm HUD position to use battery coverage"));
            }
            // Built by hand with a drain multiplier of 1.0 and the coverage detail just evaluated,
            // so the HUD is handed the battery coverage result directly.
            LifeSupportContext coveredStormContext = new LifeSupportContext(
                    true,
                    true,
                    1.0D,
                    LifeSupportContext.CoverageDetail.from(batteryCoverage)
            );
            EvaOxygenRules.TickResult coveredResult = LifeSupportController.tickPlayerForTest(player, coveredStormContext);
            // HUD sent at game time 2000 while the storm is still forced; it reaches the client as
            // a system chat packet.
            DustStormEffectsController.sendHudForTest(
                    player,
                    coveredResult,
                    coveredStormContext,
                    2000L,
                    false
            );
            assertOverlay(
                    helper,
                    drainOutbound(channel),
                    "Dust Storm: battery power | beacon 30 blocks north-east",
                    "storm HUD"
            );
            // The test never added a record for this beacon, so it must appear in the tracker
            // after the HUD step, showing the HUD lookup registers beacons it finds as blocks.
            if (MarsRouteBeaconTracker.beacons(level).stream().noneMatch(record -> record.position().equals(beacon))) {
                throw helper.assertionException(Component.literal("Storm HUD did not discover untracked Route Beacon"));
            }

            DustStormEffectsController.emitPlayerParticlesForTest(player);
            assertStormPlayerParticles(helper, drainOutbound(channel));
            // The record is removed again so the strobe step also starts from an untracked beacon,
            // while the block itself must still be in place.
            PelnevioState.world(level).removeRouteBeaconRecord(level.dimension(), beacon);
            if (MarsRouteBeaconTracker.beacons(level).stream().anyMatch(record -> record.position().equals(beacon))) {
                throw helper.assertionException(Component.literal("Route Beacon strobe fixture should start untracked"));
            }
            if (!level.getBlockState(beacon).is(PelnevioStaticBlocks.ROUTE_BEACON.get())) {
                throw helper.assertionException(Component.literal("Route Beacon block missing before storm strobe"));
            }
            // 96 squared is 9216 and the player-to-beacon distance squared is 928, so the beacon
            // is well inside the range checked here.
            if (player.blockPosition().distSqr(beacon) > 96.0D * 96.0D) {
                throw helper.assertionException(Component.literal(
                        "Route Beacon outside strobe range; player=" + player.blockPosition().toShortString()
                                + ", beacon=" + beacon.toShortString()
                ));
            }
            // Strobes are sent only to the listed player; the check wants spark and dust particles
            // one block above the beacon centre and a pling sound 1.2 blocks above.
            DustStormEffectsController.emitBeaconStrobesForTest(level, List.of(player));
            assertBeaconStrobe(helper, drainOutbound(channel), beacon);
            if (MarsRouteBeaconTracker.beacons(level).stream().noneMatch(record -> record.position().equals(beacon))) {
                throw helper.assertionException(Component.literal("Storm strobe did not discover untracked Route Beacon"));
            }

            // The force is cleared first, then the clock moved to 60000 and the controller synced,
            // so the storm has ended before the clearing HUD goes out; the earlier result and
            // context are reused because only the storm state changed.
            DustStormController.clearDebugForceForTest();
            setDefaultClockTime(level, 60000L);
            DustStormController.syncForTest(level, false);
            DustStormEffectsController.sendHudForTest(
                    player,
                    coveredResult,
                    coveredStormContext,
                    12000L,
                    false
            );
            // The clearing message must arrive as an overlay with exactly this text.
            assertOverlay(helper, drainOutbound(channel), "Dust Storm clearing | solar restored", "storm clearing HUD");
        } finally {
            // Runs on success and failure: clears the static storm force and the tracked players
            // and disconnects the connected player so none of them carry into other tests.
            DustStormController.clearDebugForceForTest();
            DustStormEffectsController.clearTrackedPlayersForTest();
            if (connected != null) {
                connected.player().connection.disconnect(Component.literal("dust storm game test complete"));
            }
        }
        helper.succeed();
    }

    /**
     * Six coverage blocks placed 40 blocks apart along x, each checked for the role
     * LifeSupportCoverage assigns it.
     */
    private static void assertCoverageBlockRoles(GameTestHelper helper) {
        BlockPos panelPos = helper.absolutePos(new BlockPos(280, 4, 8));
        BlockPos beaconPos = helper.absolutePos(new BlockPos(320, 4, 8));
        BlockPos corePos = helper.absolutePos(new BlockPos(360, 4, 8));
        BlockPos solarPos = helper.absolutePos(new BlockPos(400, 4, 8));
        BlockPos generatorPos = helper.absolutePos(new BlockPos(440, 4, 8));
        BlockPos batteryPos = helper.absolutePos(new BlockPos(480, 4, 8));

        place(helper, panelPos, PelnevioStaticBlocks.HABITAT_PANEL);
        place(helper, beaconPos, PelnevioStaticBlocks.ROUTE_BEACON);
        place(helper, corePos, PelnevioStaticBlocks.HABITAT_CORE);
        place(helper, solarPos, PelnevioStaticBlocks.SOLAR_PANEL);
        place(helper, generatorPos, PelnevioStaticBlocks.OXYGEN_GENERATOR);
        place(helper, batteryPos, PelnevioStaticBlocks.BATTERY);

        assertRole(helper, panelPos, LifeSupportCoverage.CoverageBlockRole.HABITAT_PANEL);
        assertRole(helper, beaconPos, LifeSupportCoverage.CoverageBlockRole.ROUTE_BEACON);
        assertRole(helper, corePos, LifeSupportCoverage.CoverageBlockRole.HABITAT_CORE);
        assertRole(helper, solarPos, LifeSupportCoverage.CoverageBlockRole.SOLAR_PANEL);
        assertRole(helper, generatorPos, LifeSupportCoverage.CoverageBlockRole.OXYGEN_GENERATOR);
        assertRole(helper, batteryPos, LifeSupportCoverage.CoverageBlockRole.BATTERY);

        // Route Beacon and Oxygen Generator on their own must not cover the block right beside
        // them.
        assertUncovered(helper, beaconPos.offset(1, 0, 0), "route beacon should not provide life support");
        assertUncovered(helper, generatorPos.offset(1, 0, 0), "oxygen generator should not provide life support");
    }

    /**
     * Rocket coverage comes from ON_MARS rocket records in world state, not from blocks: points 16
     * blocks east of both recorded endpoints must be covered by ROCKET with radius 16, and 200
     * blocks past the second must be uncovered.
     */
    private static void assertRocketCoverage(GameTestHelper helper) {
        BlockPos corePos = helper.absolutePos(new BlockPos(80, 4, 8));
        BlockPos secondCorePos = helper.absolutePos(new BlockPos(128, 4, 8));
        // nameUUIDFromBytes gives the same UUID for the same string on every run, so the
        // removeRocket calls before putRocket clear records left by an earlier run that stopped
        // midway.
        RocketId rocketId = new RocketId(UUID.nameUUIDFromBytes("pelnevio-life-support-coverage".getBytes(StandardCharsets.UTF_8)));
        RocketId secondRocketId = new RocketId(UUID.nameUUIDFromBytes("pelnevio-life-support-coverage-second".getBytes(StandardCharsets.UTF_8)));
        RocketId farRocketId = new RocketId(UUID.nameUUIDFromBytes("pelnevio-life-support-far-coverage".getBytes(StandardCharsets.UTF_8)));
        RocketStateRecord rocket = new RocketStateRecord(
                rocketId,
                Optional.empty(),
                Optional.empty(),
                new RocketEndpoint(helper.getLevel().dimension(), corePos),
                Optional.of(new RocketEndpoint(helper.getLevel().dimension(), corePos)),
                Direction.NORTH,
                RocketTravelSide.MARS,
                RocketLifecycleState.ON_MARS,
                List.of()
        );
        RocketStateRecord secondRocket = new RocketStateRecord(
                secondRocketId,
                Optional.empty(),
                Optional.empty(),
                new RocketEndpoint(helper.getLevel().dimension(), secondCorePos),
                Optional.of(new RocketEndpoint(helper.getLevel().dimension(), secondCorePos)),
                Direction.EAST,
                RocketTravelSide.MARS,
                RocketLifecycleState.ON_MARS,
                List.of()
        );
        // Endpoint about a million blocks away, so this ON_MARS record must add nothing near the
        // test sites.
        RocketStateRecord farRocket = new RocketStateRecord(
                farRocketId,
                Optional.empty(),
                Optional.empty(),
                new RocketEndpoint(helper.getLevel().dimension(), new BlockPos(1_000_000, 96, 1_000_000)),
                Optional.of(new RocketEndpoint(helper.getLevel().dimension(), new BlockPos(1_000_000, 96, 1_000_000))),
                Direction.SOUTH,
                RocketTravelSide.MARS,
                RocketLifecycleState.ON_MARS,
                List.of()
        );
        // Each id is removed before being stored, so the checks see exactly these three records
        // for these ids.
        PelnevioState.world(helper.getLevel()).removeRocket(rocketId);
        PelnevioState.world(helper.getLevel()).removeRocket(secondRocketId);
        PelnevioState.world(helper.getLevel()).removeRocket(farRocketId);
        PelnevioState.world(helper.getLevel()).putRocket(rocket);
        PelnevioState.world(helper.getLevel()).putRocket(secondRocket);
        PelnevioState.world(helper.getLevel()).putRocket(farRocket);

        assertCovered(
                helper,
                corePos.offset(16, 0, 0),
                LifeSupportCoverage.CoverageSource.ROCKET,
                16,
                "rocket safe radius edge"
        );
        assertCovered(
                helper,
                secondCorePos.offset(16, 0, 0),
                LifeSupportCoverage.CoverageSource.ROCKET,
                16,
                "second rocket safe radius edge"
        );
        assertUncovered(
                helper,
                secondCorePos.offset(200, 0, 0),
                "outside all rocket safe radii"
        );
        // Removed at the end so later coverage checks near these positions see no rocket records.
        PelnevioState.world(helper.getLevel()).removeRocket(rocketId);
        PelnevioState.world(helper.getLevel()).removeRocket(secondRocketId);
        PelnevioState.world(helper.getLevel()).removeRocket(farRocketId);
    }

    /**
     * Three cores: one alone (radius 8, so 9 is uncovered), one with a sky-exposed panel 3 east
     * (radius 24, so 25 is uncovered), and one whose panel has stone directly above, which must
     * not raise its reach to 9.
     */
    private static void assertHabitatCoreCoverage(GameTestHelper helper) {
        BlockPos unpoweredCore = helper.absolutePos(new BlockPos(8, 4, 80));
        place(helper, unpoweredCore, PelnevioStaticBlocks.HABITAT_CORE);
        assertCovered(
                helper,
                unpoweredCore.offset(8, 0, 0),
                LifeSupportCoverage.CoverageSource.HABITAT_CORE,
                8,
                "unpowered Habitat Core radius edge"
        );
        assertUncovered(
                helper,
                unpoweredCore.offset(9, 0, 0),
                "outside unpowered Habitat Core radius"
        );

        BlockPos poweredCore = helper.absolutePos(new BlockPos(80, 4, 80));
        BlockPos poweredSolar = poweredCore.offset(3, 0, 0);
        place(helper, poweredCore, PelnevioStaticBlocks.HABITAT_CORE);
        placeSkyExposedSolar(helper, poweredSolar);
        assertCovered(
                helper,
                poweredCore.offset(24, 0, 0),
                LifeSupportCoverage.CoverageSource.POWERED_HABITAT_CORE,
                24,
                "powered Habitat Core radius edge"
        );
        assertUncovered(
                helper,
                poweredCore.offset(25, 0, 0),
                "outside powered Habitat Core radius"
        );

        // Same layout as the powered core, differing only by the block above the panel, so sky
        // exposure alone decides the result.
        BlockPos blockedCore = helper.absolutePos(new BlockPos(160, 4, 80));
        BlockPos blockedSolar = blockedCore.offset(3, 0, 0);
        place(helper, blockedCore, PelnevioStaticBlocks.HABITAT_CORE);
        placeSkyExposedSolar(helper, blockedSolar);
        // placeSkyExposedSolar has already cleared the column, so the stone set afterwards is the
        // only thing blocking the sky.
        helper.getLevel().setBlock(blockedSolar.above(), Blocks.STONE.defaultBlockState(), 3);
        assertUncovered(
                helper,
                blockedCore.offset(9, 0, 0),
                "sky-blocked Solar Panel should not power Habitat Core"
        );
    }

    /**
     * Oxygen Generator extension through the water hook; each evaluation gets a new counting hook
     * so counts are per call. A powered core with a generator 3 south must reach 32 only when
     * water is supplied, and points already covered by the powered core or a rocket must not ask
     * for water.
     */
    private static void assertOxygenGeneratorCoverageHook(GameTestHelper helper) {
        BlockPos core = helper.absolutePos(new BlockPos(8, 4, 96));
        place(helper, core, PelnevioStaticBlocks.HABITAT_CORE);
        placeSkyExposedSolar(helper, core.offset(3, 0, 0));
        place(helper, core.offset(0, 0, 3), PelnevioStaticBlocks.OXYGEN_GENERATOR);
        // Answers every request with available water and counts each call.
        CountingOxygenWaterAccess supplied = new CountingOxygenWaterAccess(true);
        assertCovered(
                helper,
                core.offset(32, 0, 0),
                LifeSupportCoverage.CoverageSource.OXYGEN_GENERATOR,
                32,
                supplied,
                "supplied Oxygen Generator radius edge"
        );
        // One request, flagged as benefiting the extended band, hence 1/1.
        assertWaterRequests(helper, supplied, 1, 1, "supplied Oxygen Generator should request water once");

        // Same point with a hook that always refuses: one request is still made, but coverage at
        // 32 must be absent.
        CountingOxygenWaterAccess unavailable = new CountingOxygenWaterAccess(false);
        assertUncovered(
                helper,
                core.offset(32, 0, 0),
                unavailable,
                "unsupplied Oxygen Generator should not extend coverage"
        );
        assertWaterRequests(helper, unavailable, 1, 1, "unsupplied Oxygen Generator should still request water");

        // At 24 the powered core already covers the point, so 0/0 shows the evaluation settles
        // before asking the generator.
        CountingOxygenWaterAccess insidePoweredRange = new CountingOxygenWaterAccess(true);
        assertCovered(
                helper,
                core.offset(24, 0, 0),
                LifeSupportCoverage.CoverageSource.POWERED_HABITAT_CORE,
                24,
                insidePoweredRange,
                "normal powered Habitat Core band should not spend water"
        );
        assertWaterRequests(helper, insidePoweredRange, 0, 0, "normal powered Habitat Core band should not request Oxygen Generator water");

        // The rocket endpoint sits exactly on the 32-block point, so the point is covered by the
        // rocket at radius 16; the result must be ROCKET with no water requests at all.
        RocketId rocketShortCircuitId = new RocketId(UUID.nameUUIDFromBytes(
                "pelnevio-life-support-oxygen-rocket-short-circuit".getBytes(StandardCharsets.UTF_8)
        ));
        BlockPos rocketCoveredExtendedBand = core.offset(
                32,
                0,
                0
        );
        PelnevioState.world(helper.getLevel()).removeRocket(rocketShortCircuitId);
        PelnevioState.world(helper.getLevel()).putRocket(new RocketStateRecord(
                rocketShortCircuitId,
                Optional.empty(),
                Optional.empty(),
                new RocketEndpoint(helper.getLevel().dimension(), rocketCoveredExtendedBand),
                Optional.of(new RocketEndpoint(helper.getLevel().dimension(), rocketCoveredExtendedBand)),
                Direction.NORTH,
                RocketTravelSide.MARS,
                RocketLifecycleState.ON_MARS,
                List.of()
        ));
        CountingOxygenWaterAccess rocketCovered = new CountingOxygenWaterAccess(true);
        assertCovered(
                helper,
                rocketCoveredExtendedBand,
                LifeSupportCoverage.CoverageSource.ROCKET,
                16,
                rocketCovered,
                "Rocket coverage should not request Oxygen Generator water"
        );
        assertWaterRequests(helper, rocketCovered, 0, 0, "Rocket coverage should short-circuit Oxygen Generator water");
        PelnevioState.world(helper.getLevel()).removeRocket(rocketShortCircuitId);

        // A core with no panel: the generator beside it must not extend coverage, and the hook
        // must never be asked.
        BlockPos unpoweredCore = helper.absolutePos(new BlockPos(80, 4, 120));
        place(helper, unpoweredCore, PelnevioStaticBlocks.HABITAT_CORE);
        place(helper, unpoweredCore.offset(0, 0, 3), PelnevioStaticBlocks.OXYGEN_GENERATOR);
        CountingOxygenWaterAccess unpowered = new CountingOxygenWaterAccess(true);
        assertUncovered(
                helper,
                unpoweredCore.offset(32, 0, 0),
                unpowered,
                "unpowered Habitat Core should not activate Oxygen Generator extension"
        );
        assertWaterRequests(helper, unpowered, 0, 0, "unpowered Habitat Core should not request Oxygen Generator water");

        // A powered core whose generator is 11 east instead of 3; at that distance it must not
        // link, so there is no coverage at 32 and no request.
        BlockPos distantGeneratorCore = helper.absolutePos(new BlockPos(160, 4, 128));
        place(helper, distantGeneratorCore, PelnevioStaticBlocks.HABITAT_CORE);
        placeSkyExposedSolar(helper, distantGeneratorCore.offset(3, 0, 0));
        place(helper, distantGeneratorCore.offset(11, 0, 0), PelnevioStaticBlocks.OXYGEN_GENERATOR);
        CountingOxygenWaterAccess distantGenerator = new CountingOxygenWaterAccess(true);
        assertUncovered(
                helper,
                distantGeneratorCore.offset(32, 0, 0),
                distantGenerator,
                "distant Oxygen Generator should not link to Habitat Core"
        );
        assertWaterRequests(helper, distantGenerator, 0, 0, "distant Oxygen Generator should not request water");
    }

    /**
     * Helper and level overloads exist because the storm scenario works with fixed coordinates and
     * the level directly.
     */
    private static void place(GameTestHelper helper, BlockPos pos, DeferredBlock<? extends Block> block) {
        place(helper.getLevel(), pos, block);
    }

    /**
     * The chunk is force-loaded before setBlock so positions hundreds of blocks from the origin
     * exist; flag 3 updates neighbours and sends the change to clients.
     */
    private static void place(ServerLevel level, BlockPos pos, DeferredBlock<? extends Block> block) {
        forceChunk(level, pos);
        level.setBlock(pos, block.get().defaultBlockState(), 3);
    }

    /**
     * Registers the battery with the power controller right after the block is set; charge checks
     * read the world-state record for this position.
     */
    private static void placeBattery(GameTestHelper helper, BlockPos pos) {
        place(helper, pos, PelnevioStaticBlocks.BATTERY);
        BatteryPowerController.ensureBattery(helper.getLevel(), pos);
    }

    private static void placeBattery(ServerLevel level, BlockPos pos) {
        place(level, pos, PelnevioStaticBlocks.BATTERY);
        BatteryPowerController.ensureBattery(level, pos);
    }

    /**
     * Clears every block above the panel, so sky exposure depends only on what a test places
     * afterwards.
     */
    private static void placeSkyExposedSolar(GameTestHelper helper, BlockPos pos) {
        place(helper, pos, PelnevioStaticBlocks.SOLAR_PANEL);
        clearSkyColumnAbove(helper, pos);
    }

    private static void placeSkyExposedSolar(ServerLevel level, BlockPos pos) {
        place(level, pos, PelnevioStaticBlocks.SOLAR_PANEL);
        clearSkyColumnAbove(level, pos);
    }

    private static void clearSkyColumnAbove(GameTestHelper helper, BlockPos pos) {
        clearSkyColumnAbove(helper.getLevel(), pos);
    }

    /**
     * Clears from one above pos up to, but not including, level.getMaxY(), one setBlock per y; a
     * panel at y 4 gets every y from 5 upward cleared.
     */
    private static void clearSkyColumnAbove(ServerLevel level, BlockPos pos) {
        forceChunk(level, pos);
        BlockPos.MutableBlockPos scan = pos.mutable();
        for (int y = pos.getY() + 1; y < level.getMaxY(); y++) {
            scan.set(pos.getX(), y, pos.getZ());
            level.setBlock(scan, Blocks.AIR.defaultBlockState(), 3);
        }
    }

    /**
     * Sets total ticks on the dimension's default clock via the server clock manager; when the
     * dimension has no default clock nothing changes and time-dependent checks see the previous
     * time.
     */
    private static void setDefaultClockTime(ServerLevel level, long ticks) {
        level.dimensionType().defaultClock().ifPresent(clock ->
                level.getServer().clockManager().setTotalTicks(clock, ticks)
        );
    }

    private static void forceChunk(GameTestHelper helper, BlockPos pos) {
        forceChunk(helper.getLevel(), pos);
    }

    /**
     * floorDiv rounds toward negative infinity, so x = −1 maps to chunk −1 where plain division
     * would give 0.
     */
    private static void forceChunk(ServerLevel level, BlockPos pos) {
        int chunkX = Math.floorDiv(pos.getX(), 16);
        int chunkZ = Math.floorDiv(pos.getZ(), 16);
        level.setChunkForced(chunkX, chunkZ, true);
        // The chunk is loaded right after being marked forced; nothing here unforces it later.
        level.getChunk(chunkX, chunkZ);
    }

    /**
     * Compares the role LifeSupportCoverage derives from the block state currently at pos.
     */
    private static void assertRole(GameTestHelper helper, BlockPos pos, LifeSupportCoverage.CoverageBlockRole expected) {
        LifeSupportCoverage.CoverageBlockRole actual = LifeSupportCoverage.coverageRole(helper.getLevel().getBlockState(pos));
        if (actual != expected) {
            throw helper.assertionException(Component.literal(
                    "Expected coverage role " + expected.name() + " at " + pos.toShortString()
                            + ", found " + actual.name()
            ));
        }
    }

    /**
     * Uses UNAVAILABLE water so the check cannot pass through a generator extension.
     */
    private static void assertCovered(
            GameTestHelper helper,
            BlockPos pos,
            LifeSupportCoverage.CoverageSource source,
            int radius,
            String context
    ) {
        assertCovered(helper, pos, source, radius, LifeSupportCoverage.OxygenGeneratorWaterAccess.UNAVAILABLE, context);
    }

    /**
     * Requires covered, the exact source and the exact radius; the chunk at pos is force-loaded
     * first.
     */
    private static void assertCovered(
            GameTestHelper helper,
            BlockPos pos,
            LifeSupportCoverage.CoverageSource source,
            int radius,
            LifeSupportCoverage.OxygenGeneratorWaterAccess oxygenGeneratorWaterAccess,
            String context
    ) {
        forceChunk(helper, pos);
        LifeSupportCoverage.CoverageResult result = LifeSupportCoverage.evaluateForTest(
                helper.getLevel(),
                pos,
                oxygenGeneratorWaterAccess
        );
        if (!result.covered() || result.source() != source || result.radius() != radius) {
            throw helper.assertionException(Component.literal(
                    context + " expected " + source.name() + "/" + radius
                            + ", found " + result.source().name() + "/" + result.radius()
            ));
        }
        // An OXYGEN_GENERATOR result must also carry oxygenExtended, not just the source.
        if (source == LifeSupportCoverage.CoverageSource.OXYGEN_GENERATOR && !result.oxygenExtended()) {
            throw helper.assertionException(Component.literal(
                    context + " expected Oxygen Generator coverage to be marked oxygen-extended"
            ));
        }
    }

    private static void assertCoverageSource(
            GameTestHelper helper,
            LifeSupportCoverage.CoverageSource expected,
            LifeSupportCoverage.CoverageResult result,
            String context
    ) {
        if (!result.covered() || result.source() != expected) {
            throw helper.assertionException(Component.literal(
                    context + " expected " + expected.name()
                            + ", found " + result.source().name()
            ));
        }
    }

    /**
     * A missing record reads as −1, so it can't be mistaken for an empty battery at 0.
     */
    private static void assertBatteryCharge(GameTestHelper helper, BlockPos pos, int expectedCharge, String context) {
        int actualCharge = PelnevioState.world(helper.getLevel())
                .batteryRecord(helper.getLevel().dimension(), pos)
                .map(BatteryRecord::chargeUnits)
                .orElse(-1);
        if (actualCharge != expectedCharge) {
            throw helper.assertionException(Component.literal(
                    context + " expected " + expectedCharge + " charge, found " + actualCharge
            ));
        }
    }

    /**
     * Fails when the block is no longer a battery or either property differs; the message prints
     * "missing" or −1 for properties the current state lacks.
     */
    private static void assertBatteryVisual(
            GameTestHelper helper,
            BlockPos pos,
            BatteryStatus expectedStatus,
            int expectedLevel,
            String context
    ) {
        var state = helper.getLevel().getBlockState(pos);
        if (!state.is(PelnevioStaticBlocks.BATTERY.get())
                || state.getValue(BatteryBlock.STATUS) != expectedStatus
                || state.getValue(BatteryBlock.LEVEL) != expectedLevel) {
            throw helper.assertionException(Component.literal(
                    context + " expected " + expectedStatus.getSerializedName() + "/" + expectedLevel
                            + ", found " + (state.hasProperty(BatteryBlock.STATUS)
                            ? state.getValue(BatteryBlock.STATUS).getSerializedName()
                            : "missing") + "/"
                            + (state.hasProperty(BatteryBlock.LEVEL)
                            ? state.getValue(BatteryBlock.LEVEL)
                            : -1)
            ));
        }
    }

    /**
     * Both statuses are computed by the caller; only the context names the case in the failure.
     */
    private static void assertLedStatus(
            GameTestHelper helper,
            PelnevioLedStatus expected,
            PelnevioLedStatus actual,
            String context
    ) {
        if (actual != expected) {
            throw helper.assertionException(Component.literal(
                    context + " expected " + expected.name() + ", found " + actual.name()
            ));
        }
    }

    /**
     * Uses UNAVAILABLE water so only coverage that needs no generator water is tested.
     */
    private static void assertUncovered(GameTestHelper helper, BlockPos pos, String context) {
        assertUncovered(helper, pos, LifeSupportCoverage.OxygenGeneratorWaterAccess.UNAVAILABLE, context);
    }

    /**
     * Fails when anything covers pos, naming the source and its position, or "unknown" when the
     * result has none.
     */
    private static void assertUncovered(
            GameTestHelper helper,
            BlockPos pos,
            LifeSupportCoverage.OxygenGeneratorWaterAccess oxygenGeneratorWaterAccess,
            String context
    ) {
        forceChunk(helper, pos);
        LifeSupportCoverage.CoverageResult result = LifeSupportCoverage.evaluateForTest(
                helper.getLevel(),
                pos,
                oxygenGeneratorWaterAccess
        );
        if (result.covered()) {
            throw helper.assertionException(Component.literal(
                    context + " expected no coverage, found " + result.source().name()
                            + " from " + result.sourcePos().map(Vec3i::toShortString).orElse("unknown")
            ));
        }
    }

    /**
     * Checks both counters of the counting hook, total calls and extended-band calls, in one
     * comparison.
     */
    private static void assertWaterRequests(
            GameTestHelper helper,
            CountingOxygenWaterAccess waterAccess,
            int expectedRequests,
            int expectedExtendedBandRequests,
            String context
    ) {
        if (waterAccess.requests() != expectedRequests
                || waterAccess.extendedBandRequests() != expectedExtendedBandRequests) {
            throw helper.assertionException(Component.literal(
                    context + " expected " + expectedRequests + "/" + expectedExtendedBandRequests
                            + " requests, found " + waterAccess.requests() + "/"
                            + waterAccess.extendedBandRequests()
            ));
        }
    }

    /**
     * Builds a full ServerPlayer placed through the player list with an embedded channel, so
     * packets sent to it can be read back, which the mock players here are not used for. A random
     * UUID per call keeps it from sharing a stored EVA record with any other player.
     */
    private static ConnectedPlayer connectedSurvivalPlayer(
            GameTestHelper helper,
            ServerLevel level,
            BlockPos pos,
            Direction facing
    ) {
        CommonListenerCookie cookie = CommonListenerCookie.createInitial(
                new GameProfile(UUID.randomUUID(), "life-support-" + facing.getName()),
                false
        );
        ServerPlayer player = new ServerPlayer(
                level.getServer(),
                level,
                cookie.gameProfile(),
                cookie.clientInformation()
        );
        // EmbeddedChannel wraps the Connection without a network; outbound packets queue on the
        // channel until read.
        Connection connection = new Connection(PacketFlow.SERVERBOUND);
        EmbeddedChannel channel = new EmbeddedChannel(connection);
        // Joining goes through the server player list like a real login.
        level.getServer().getPlayerList().placeNewPlayer(connection, player, cookie);
        player.gameMode.changeGameModeForPlayer(GameType.SURVIVAL);
        // Survival abilities and damage state are reset explicitly so effects and penalties land
        // on this player as they would on a normal survival player.
        player.getAbilities().invulnerable = false;
        player.getAbilities().instabuild = false;
        player.getAbilities().mayfly = false;
        player.onUpdateAbilities();
        player.setInvulnerable(false);
        player.invulnerableTime = 0;
        player.hurtTime = 0;
        player.setHealth(player.getMaxHealth());
        // Block centre with yaw taken from facing and pitch 0.
        player.snapTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, facing.toYRot(), 0.0F);
        level.getChunkSource().move(player);
        return new ConnectedPlayer(player, channel);
    }

    /**
     * Reads until readOutbound returns null, returning every queued packet in send order and
     * leaving the channel empty.
     */
    private static List<Object> drainOutbound(EmbeddedChannel channel) {
        List<Object> packets = new ArrayList<>();
        for (Object packet = channel.readOutbound(); packet != null; packet = channel.readOutbound()) {
            packets.add(packet);
        }
        return packets;
    }

    /**
     * Only system chat packets with the overlay flag count, and the text must match exactly,
     * separators included.
     */
    private static void assertOverlay(GameTestHelper helper, List<Object> packets, String expectedMessage, String context) {
        boolean found = packets.stream()
                .filter(ClientboundSystemChatPacket.class::isInstance)
                .map(ClientboundSystemChatPacket.class::cast)
                .anyMatch(packet -> packet.overlay() && packet.content().getString().equals(expectedMessage));
        if (!found) {
            throw helper.assertionException(Component.literal(
                    context + " missing overlay '" + expectedMessage + "'; packets=" + packetSummary(packets)
            ));
        }
    }

    /**
     * Amplifier 0 with positive remaining duration.
     */
    private static void assertStormSlowness(GameTestHelper helper, ServerPlayer player) {
        MobEffectInstance slowness = player.getEffect(MobEffects.SLOWNESS);
        if (slowness == null
                || slowness.getAmplifier() != 0
                || slowness.getDuration() <= 0) {
            throw helper.assertionException(Component.literal("Expected Dust Storm slowness amplifier 0"));
        }
    }

    /**
     * Clears slowness, sets the reserve to 3600 and ticks with the storm context, which must give
     * CRITICAL and apply slowness; the storm penalty applied after it must not lengthen that
     * slowness.
     */
    private static void assertCriticalEvaSlownessIsNotOverriddenByDustStorm(
            GameTestHelper helper,
            ServerPlayer player,
            LifeSupportContext stormContext
    ) {
        player.removeEffectNoUpdate(MobEffects.SLOWNESS);
        if (player.getEffect(MobEffects.SLOWNESS) != null) {
            throw helper.assertionException(Component.literal("Expected no slowness before critical EVA storm check"));
        }

        PelnevioState.world(player.level()).putEvaState(new EvaPlayerState(
                player.getUUID(),
                3600
        ));
        EvaOxygenRules.TickResult criticalResult = LifeSupportController.tickPlayerForTest(player, stormContext);
        if (criticalResult.status() != EvaOxygenStatus.CRITICAL || !criticalResult.applySlowness()) {
            throw helper.assertionException(Component.literal("Expected critical EVA slowness before Dust Storm penalty"));
        }
        MobEffectInstance slowness = player.getEffect(MobEffects.SLOWNESS);
        if (slowness == null
                || slowness.getAmplifier() != 0
                || slowness.getDuration() <= 0) {
            throw helper.assertionException(Component.literal("Expected normal critical EVA slowness before storm check"));
        }
        // Kept for comparison: after the storm penalty an equal or shorter duration passes, a
        // longer one fails.
        int normalCriticalDuration = slowness.getDuration();

        // The critical result is passed to the storm penalty, the same call that added slowness
        // when the result asked for none.
        DustStormEffectsController.applyMovementPenaltyForTest(player, criticalResult, false);
        slowness = player.getEffect(MobEffects.SLOWNESS);
        if (slowness == null || slowness.getDuration() > normalCriticalDuration) {
            throw helper.assertionException(Component.literal("Dust Storm slowness should not extend critical EVA slowness"));
        }
    }

    /**
     * Requires a falling dust packet with count at least 2 and an x spread of at least 5, and a
     * smoke packet with count at least 1 and the same spread.
     */
    private static void assertStormPlayerParticles(GameTestHelper helper, List<Object> packets) {
        boolean redSand = packets.stream()
                .filter(ClientboundLevelParticlesPacket.class::isInstance)
                .map(ClientboundLevelParticlesPacket.class::cast)
                .anyMatch(packet -> packet.getParticle().getType() == ParticleTypes.FALLING_DUST
                        && packet.getCount() >= 2
                        && packet.getXDist() >= 5.0F);
        boolean smoke = packets.stream()
                .filter(ClientboundLevelParticlesPacket.class::isInstance)
                .map(ClientboundLevelParticlesPacket.class::cast)
                .anyMatch(packet -> packet.getParticle().getType() == ParticleTypes.SMOKE
                        && packet.getCount() >= 1
                        && packet.getXDist() >= 5.0F);
        if (!redSand || !smoke) {
            throw helper.assertionException(Component.literal(
                    "Missing Dust Storm player particles; redSand=" + redSand + ", smoke=" + smoke
                            + "; packets=" + packetSummary(packets)
            ));
        }
    }

    /**
     * Spark, dust and sound must each be found; positions are compared with near against the
     * beacon centre.
     */
    private static void assertBeaconStrobe(GameTestHelper helper, List<Object> packets, BlockPos beacon) {
        boolean spark = packets.stream()
                .filter(ClientboundLevelParticlesPacket.class::isInstance)
                .map(ClientboundLevelParticlesPacket.class::cast)
                .anyMatch(packet -> packet.getParticle().getType() == ParticleTypes.ELECTRIC_SPARK
                        && near(packet.getX(), beacon.getX() + 0.5D)
                        && near(packet.getY(), beacon.getY() + 1.0D)
                        && near(packet.getZ(), beacon.getZ() + 0.5D));
        boolean redSand = packets.stream()
                .filter(ClientboundLevelParticlesPacket.class::isInstance)
                .map(ClientboundLevelParticlesPacket.class::cast)
                .anyMatch(packet -> packet.getParticle().getType() == ParticleTypes.FALLING_DUST
                        && near(packet.getX(), beacon.getX() + 0.5D)
                        && near(packet.getY(), beacon.getY() + 1.0D)
                        && near(packet.getZ(), beacon.getZ() + 0.5D));
        // The pling must come from the block sound source with volume 0.45 and pitch 1.8, compared
        // with the same tolerance as positions.
        boolean pling = packets.stream()
                .filter(ClientboundSoundPacket.class::isInstance)
                .map(ClientboundSoundPacket.class::cast)
                .anyMatch(packet -> packet.getSound().value() == SoundEvents.NOTE_BLOCK_PLING.value()
                        && packet.getSource() == SoundSource.BLOCKS
                        && near(packet.getX(), beacon.getX() + 0.5D)
                        && near(packet.getY(), beacon.getY() + 1.2D)
                        && near(packet.getZ(), beacon.getZ() + 0.5D)
                        && near(packet.getVolume(), 0.45F)
                        && near(packet.getPitch(), 1.8F));
        if (!spark || !redSand || !pling) {
            throw helper.assertionException(Component.literal(
                    "Missing Dust Storm Route Beacon strobe; spark=" + spark + ", redSand=" + redSand
                            + ", pling=" + pling + "; packets=" + packetSummary(packets)
            ));
        }
    }

    /**
     * Absolute tolerance of 0.13; against 2080.5, a value of 2080.6 passes and 2080.7 fails.
     */
    private static boolean near(double actual, double expected) {
        return Math.abs(actual - expected) < 0.13D;
    }

    /**
     * Lists at most the first 12 packet class names so failure messages stay short.
     */
    private static String packetSummary(List<Object> packets) {
        return packets.stream()
                .map(packet -> packet.getClass().getSimpleName())
                .limit(12)
                .toList()
                .toString();
    }

    /**
     * Two mock players with different reserves ticked in different contexts; both results and
     * stored records must match, 8440 → 8400 exposed and 1200 → 18000 covered.
     */
    private static void assertMultiplePlayerEvaStateIsolation(GameTestHelper helper, PelnevioWorldState state) {
        ServerPlayer exposed = helper.makeMockServerPlayerInLevel();
        ServerPlayer covered = helper.makeMockServerPlayerInLevel();
        exposed.gameMode.changeGameModeForPlayer(GameType.SURVIVAL);
        covered.gameMode.changeGameModeForPlayer(GameType.SURVIVAL);
        state.putEvaState(new EvaPlayerState(exposed.getUUID(), 8440));
        state.putEvaState(new EvaPlayerState(covered.getUUID(), 1200));

        EvaOxygenRules.TickResult exposedResult = LifeSupportController.tickPlayerForTest(
                exposed,
                new LifeSupportContext(true, false)
        );
        EvaOxygenRules.TickResult coveredResult = LifeSupportController.tickPlayerForTest(
                covered,
                new LifeSupportContext(true, true)
        );

        assertResult(helper, exposedResult, 8400, EvaOxygenStatus.WARNING, false, false);
        assertResult(helper, coveredResult, 18000, EvaOxygenStatus.SAFE, false, false);
        // Reads back the stored records, not only the returned results, confirming each tick
        // stored its own player's reserve.
        if (state.evaState(exposed.getUUID()).orElseThrow().remainingTicks() != 8400) {
            throw helper.assertionException(Component.literal("Expected exposed player EVA reserve to drain independently"));
        }
        if (state.evaState(covered.getUUID()).orElseThrow().remainingTicks() != 18000) {
            throw helper.assertionException(Component.literal("Expected covered player EVA reserve to refill independently"));
        }
    }

    /**
     * Checks remaining ticks, status, damage flag and slowness flag in that order, failing on the
     * first mismatch.
     */
    private static void assertResult(
            GameTestHelper helper,
            EvaOxygenRules.TickResult result,
            int expectedTicks,
            EvaOxygenStatus expectedStatus,
            boolean expectedDamage,
            boolean expectedSlowness
    ) {
        if (result.state().remainingTicks() != expectedTicks) {
            throw helper.assertionException(Component.literal(
                    "Expected EVA remaining ticks " + expectedTicks + ", found " + result.state().remainingTicks()
            ));
        }
        if (result.status() != expectedStatus) {
            throw helper.assertionException(Component.literal(
                    "Expected EVA status " + expectedStatus.name() + ", found " + result.status().name()
            ));
        }
        if (result.applyDamage() != expectedDamage) {
            throw helper.assertionException(Component.literal(
                    "Expected EVA damage flag " + expectedDamage + ", found " + result.applyDamage()
            ));
        }
        if (result.applySlowness() != expectedSlowness) {
            throw helper.assertionException(Component.literal(
                    "Expected EVA slowness flag " + expectedSlowness + ", found " + result.applySlowness()
            ));
        }
    }

    /**
     * All test and environment ids go into the pelnevio namespace.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("pelnevio", path);
    }

    /**
     * Pairs the player with its channel so packets can be read and the player disconnected in
     * finally.
     */
    private record ConnectedPlayer(ServerPlayer player, EmbeddedChannel channel) {
    }

    /**
     * Game test instance for the EVA scenario; its only data is the TestData, and run forwards to
     * the scenario method.
     */
    public static final class EvaOxygenGameTestInstance extends GameTestInstance {
        /**
         * The codec reads and writes only the TestData, through infoForCodec as getter and the
         * constructor as factory.
         */
        public static final MapCodec<EvaOxygenGameTestInstance> CODEC = RecordCodecBuilder.mapCodec(instance ->
                instance.group(TestData.CODEC.forGetter(EvaOxygenGameTestInstance::infoForCodec))
                        .apply(instance, EvaOxygenGameTestInstance::new)
        );

        public EvaOxygenGameTestInstance(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
            super(info);
        }

        private TestData<Holder<TestEnvironmentDefinition<?>>> infoForCodec() {
            return info();
        }

        /**
         * Passes the helper straight to the scenario; the scenario itself calls succeed.
         */
        @Override
        public void run(GameTestHelper helper) {
            LifeSupportGameTests.evaOxygenExposureRules(helper);
        }

        /**
         * Returns the codec defined above, so this instance serializes with that codec's layout.
         */
        @Override
        public MapCodec<? extends GameTestInstance> codec() {
            return CODEC;
        }

        @Override
        protected MutableComponent typeDescription() {
            return Component.literal("Pelnevio EVA oxygen game test");
        }
    }

    /**
     * Game test instance for the coverage scenario, built the same way as the EVA instance.
     */
    public static final class CoverageGameTestInstance extends GameTestInstance {
        public static final MapCodec<CoverageGameTestInstance> CODEC = RecordCodecBuilder.mapCodec(instance ->
                instance.group(TestData.CODEC.forGetter(CoverageGameTestInstance::infoForCodec))
                        .apply(instance, CoverageGameTestInstance::new)
        );

        public CoverageGameTestInstance(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
            super(info);
        }

        private TestData<Holder<TestEnvironmentDefinition<?>>> infoForCodec() {
            return info();
        }

        @Override
        public void run(GameTestHelper helper) {
            LifeSupportGameTests.lifeSupportCoverageEvaluation(helper);
        }

        @Override
        public MapCodec<? extends GameTestInstance> codec() {
            return CODEC;
        }

        @Override
        protected MutableComponent typeDescription() {
            return Component.literal("Pelnevio life support coverage game test");
        }
    }

    /**
     * Game test instance for the battery scenario, built the same way as the EVA instance.
     */
    public static final class BatteryPowerGameTestInstance extends GameTestInstance {
        public static final MapCodec<BatteryPowerGameTestInstance> CODEC = RecordCodecBuilder.mapCodec(instance ->
                instance.group(TestData.CODEC.forGetter(BatteryPowerGameTestInstance::infoForCodec))
                        .apply(instance, BatteryPowerGameTestInstance::new)
        );

        public BatteryPowerGameTestInstance(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
            super(info);
        }

        private TestData<Holder<TestEnvironmentDefinition<?>>> infoForCodec() {
            return info();
        }

        @Override
        public void run(GameTestHelper helper) {
            LifeSupportGameTests.batteryPowerFallback(helper);
        }

        @Override
        public MapCodec<? extends GameTestInstance> codec() {
            return CODEC;
        }

        @Override
        protected MutableComponent typeDescription() {
            return Component.literal("Pelnevio Battery power game test");
        }
    }

    /**
     * Game test instance for the dust storm scenario, built the same way as the EVA instance.
     */
    public static final class DustStormGameplayGameTestInstance extends GameTestInstance {
        public static final MapCodec<DustStormGameplayGameTestInstance> CODEC = RecordCodecBuilder.mapCodec(instance ->
                instance.group(TestData.CODEC.forGetter(DustStormGameplayGameTestInstance::infoForCodec))
                        .apply(instance, DustStormGameplayGameTestInstance::new)
        );

        public DustStormGameplayGameTestInstance(TestData<Holder<TestEnvironmentDefinition<?>>> info) {
            super(info);
        }

        private TestData<Holder<TestEnvironmentDefinition<?>>> infoForCodec() {
            return info();
        }

        @Override
        public void run(GameTestHelper helper) {
            LifeSupportGameTests.dustStormGameplayHudVisuals(helper);
        }

        @Override
        public MapCodec<? extends GameTestInstance> codec() {
            return CODEC;
        }

        @Override
        protected MutableComponent typeDescription() {
            return Component.literal("Pelnevio Dust Storm gameplay game test");
        }
    }

    private static final class CountingOxygenWaterAccess implements LifeSupportCoverage.OxygenGeneratorWaterAccess {
        private final boolean supplied;
        private int requests;
        private int extendedBandRequests;

        private CountingOxygenWaterAccess(boolean supplied) {
            this.supplied = supplied;
        }

        /**
         * Counts before answering, so a refused request is still counted.
         */
        @Override
        public LifeSupportCoverage.OxygenGeneratorWaterResult requestSupply(
                LifeSupportCoverage.OxygenGeneratorWaterRequest request
        ) {
            requests++;
            // Only requests flagged for the extended band add to the second counter, which the 1/1
            // and 0/0 expectations compare against.
            if (request.benefitsExtendedBand()) {
                extendedBandRequests++;
            }
            return supplied
                    ? LifeSupportCoverage.OxygenGeneratorWaterResult.available()
                    : LifeSupportCoverage.OxygenGeneratorWaterResult.unavailable();
        }

        private int requests() {
            return requests;
        }

        private int extendedBandRequests() {
            return extendedBandRequests;
        }
    }
}
