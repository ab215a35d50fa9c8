/*
 * Adds a gamemaster-only `/pelnevio debug` command tree, registered only when a JVM system
 * property is set, and implements each subcommand as a static handler. Each handler resolves the
 * executing player, then reads or changes mod state through the per-level world state, the
 * environment rules and the life-support, rocket, rover, meteor, storm and locator services.
 * Results go back as chat lines via `sendSuccess`. Most handlers return the number of lines sent
 * as the command result, while the EVA and rover handlers return the resulting value instead.
 * Shared summary helpers let `validate` repeat what the per-topic status commands print.
 */
package com.pelnevio.command;

import com.pelnevio.content.PelnevioStaticBlocks;
import com.pelnevio.environment.MarsEnvironmentRestriction;
import com.pelnevio.environment.MarsEnvironmentRules;
import com.pelnevio.life.EvaOxygenConstants;
import com.pelnevio.life.EvaOxygenRules;
import com.pelnevio.life.EvaPlayerState;
import com.pelnevio.life.LifeSupportContext;
import com.pelnevio.life.LifeSupportController;
import com.pelnevio.life.LifeSupportCoverage;
import com.pelnevio.machine.GreenhouseLampBlockEntity;
import com.pelnevio.machine.GreenhouseTrayBlockEntity;
import com.pelnevio.machine.OxygenGeneratorBlockEntity;
import com.pelnevio.machine.OxygenGeneratorWaterSupply;
import com.pelnevio.machine.WaterProcessorBlockEntity;
import com.pelnevio.machine.WaterTankBlockEntity;
import com.pelnevio.meteor.MarsMeteorSystem;
import com.pelnevio.poi.MarsLocatorService;
import com.pelnevio.registry.PelnevioRegistries;
import com.pelnevio.rocket.RocketLaunchController;
import com.pelnevio.rover.MarsRover;
import com.pelnevio.rover.MarsRoverRules;
import com.pelnevio.state.PelnevioState;
import com.pelnevio.state.PelnevioWorldState;
import com.pelnevio.state.RocketEndpoint;
import com.pelnevio.state.RocketLifecycleState;
import com.pelnevio.state.RocketStateRecord;
import com.pelnevio.state.RocketTravelSide;
import com.pelnevio.storm.DustStormController;
import com.pelnevio.world.MarsChunkGenerator;
import com.pelnevio.world.MarsDimensions;
import com.pelnevio.world.MarsTerrainProfile;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Holds only static members, and its private constructor keeps it from being instantiated.
 */
public final class PelnevioDebugCommands {
    /**
     * `Boolean.getBoolean` is true only when this system property is set to "true", ignoring case,
     * for example `-Dpelnevio.debugCommands=true`; any other value or an absent property disables
     * the whole tree.
     */
    public static final String DEBUG_COMMANDS_PROPERTY = "pelnevio.debugCommands";

    /**
     * Half-width of the cube scanned around the player: 16 gives 33 × 33 × 33 = 35,937 positions
     * per scan.
     */
    private static final int MACHINE_SCAN_RADIUS = 16;
    /**
     * Caps only the number of per-machine detail lines; the per-type counts keep growing past it.
     */
    private static final int MACHINE_DETAIL_LIMIT = 16;
    /**
     * Caps rocket detail lines, while the header still reports the full record count.
     */
    private static final int ROCKET_DETAIL_LIMIT = 12;
    /**
     * Shared wording, so every Mars-gated handler reports refusal the same way.
     */
    private static final String ONLY_ACTIVE_ON_MARS = "Only active on Mars.";
    private static final String EVA_OFF_MARS = "EVA reserve does not drain off Mars.";

    private PelnevioDebugCommands() {
    }

    /**
     * Called with the command-registration event; when the property is off, nothing is registered,
     * not even the `pelnevio` literal.
     */
    public static void register(RegisterCommandsEvent event) {
        if (!debugCommandsEnabled()) {
            return;
        }

        event.getDispatcher().register(rootCommand());
    }

    /**
     * The `requires` check sits on the `debug` node, so a source without gamemaster permission
     * cannot see or run any subcommand below it. The `pelnevio` literal has no `executes`, so the
     * bare command fails as incomplete. Integer arguments are bounded to 0..MAX_SECONDS by
     * Brigadier, so the EVA handlers only ever receive in-range values. `refill` and the `force`
     * branches reuse `setEvaReserve` with fixed constants. The rocket branches pass controller
     * method references through `runRocketDebug`.
     */
    static LiteralArgumentBuilder<CommandSourceStack> rootCommand() {
        // Each `.then(...)` attaches a child node; a leaf's `executes` lambda unwraps the
        // `CommandSourceStack` and, for `set`/`drain`, the parsed "seconds" argument.
        return literal("pelnevio")
            .then(literal("debug")
                .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(literal("validate")
                    .executes(context -> showValidationSummary(context.getSource())))
                .then(literal("dimension")
                    .executes(context -> showDimensionStatus(context.getSource())))
                .then(literal("eva")
                    .then(literal("status")
                        .executes(context -> showEvaStatus(context.getSource())))
                    .then(literal("set")
                        .then(argument("seconds", IntegerArgumentType.integer(0, EvaOxygenConstants.MAX_SECONDS))
                            .executes(context -> setEvaReserve(context.getSource(), IntegerArgumentType.getInteger(context, "seconds")))))
                    .then(literal("drain")
                        .then(argument("seconds", IntegerArgumentType.integer(0, EvaOxygenConstants.MAX_SECONDS))
                            .executes(context -> drainEvaReserve(context.getSource(), IntegerArgumentType.getInteger(context, "seconds")))))
                    .then(literal("refill")
                        .executes(context -> setEvaReserve(context.getSource(), EvaOxygenConstants.MAX_SECONDS)))
                    .then(literal("force")
                        .then(literal("warning")
                            .executes(context -> setEvaReserve(context.getSource(), EvaOxygenConstants.WARNING_REMAINING_SECONDS)))
                        .then(literal("critical")
                            .executes(context -> setEvaReserve(context.getSource(), EvaOxygenConstants.CRITICAL_REMAINING_SECONDS)))
                        .then(literal("empty")
                            .executes(context -> setEvaReserve(context.getSource(), 0))))
                    .then(literal("tick")
                        .executes(context -> tickEva(context.getSource()))))
                .then(literal("life")
                    .then(literal("status")
                        .executes(context -> showLifeStatus(context.getSource())))
                    .then(literal("spawn-habitat")
                        .executes(context -> spawnDebugHabitat(context.getSource()))))
                .then(literal("dust_storm")
                    .executes(context -> forceDustStorm(context.getSource())))
                .then(literal("machines")
                    .then(literal("status")
                        .executes(context -> showMachineStatus(context.getSource()))))
                .then(literal("poi")
                    .then(literal("status")
                        .executes(context -> showPoiStatus(context.getSource()))))
                .then(literal("rocket")
                    .then(literal("status")
                        .executes(context -> showRocketStatus(context.getSource())))
                    .then(literal("place")
                        .executes(context -> runRocketDebug(context.getSource(), RocketLaunchController::debugPlaceRocket)))
                    .then(literal("validate")
                        .executes(context -> runRocketDebug(context.getSource(), RocketLaunchController::debugValidateRocket)))
                    .then(literal("activate")
                        .executes(context -> runRocketDebug(context.getSource(), RocketLaunchController::debugActivateRocket)))
                    .then(literal("teleport")
                        .executes(context -> runRocketDebug(context.getSource(), RocketLaunchController::debugTeleportToRocket)))
                    .then(literal("prepare-mars")
                        .executes(context -> runRocketDebug(context.getSource(), RocketLaunchController::debugPrepareMarsLandingSite)))
                    .then(literal("travel-mars")
                        .executes(context -> runRocketDebug(context.getSource(), RocketLaunchController::debugTravelToMars)))
                    .then(literal("return-earth")
                        .executes(context -> runRocketDebug(context.getSource(), RocketLaunchController::debugReturnToEarth))))
                .then(literal("rover")
                    .then(literal("spawn")
                        .executes(context -> spawnDebugRover(context.getSource())))
                    .then(literal("empty")
                        .executes(context -> setNearestRoverCharge(context.getSource(), 0)))
                    .then(literal("full")
                        .executes(context -> setNearestRoverCharge(context.getSource(), MarsRoverRules.MAX_CHARGE))))
                .then(literal("meteor")
                    .then(literal("status")
                        .executes(context -> showMeteorStatus(context.getSource())))
                    .then(literal("force")
                        .executes(context -> forceMeteor(context.getSource()))))
                .then(literal("terrain")
                    .then(literal("status")
                        .executes(context -> showTerrainStatus(context.getSource()))))
                .then(literal("safety")
                    .then(literal("status")
                        .executes(context -> showSafetyStatus(context.getSource()))))
                .then(literal("locate")
                    .executes(context -> showLocator(context.getSource())))
            );
    }

    /**
     * Fixes the source type to `CommandSourceStack`, so the builder chain type-checks without
     * explicit generic arguments at every call.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /**
     * Same role as `literal`, for typed arguments such as the bounded integer "seconds".
     */
    private static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /**
     * Read only when `register` runs, so setting the property later does not add the commands
     * until the next registration.
     */
    public static boolean debugCommandsEnabled() {
        return Boolean.getBoolean(DEBUG_COMMANDS_PROPERTY);
    }

    /**
     * Builds a one-screen report combining the dimension, life/EVA, rockets, machines, POIs and
     * safety topics. It always sends 7 lines and returns 7. `getPlayerOrException` throws when the
     * source is not a player, for example a console, and Brigadier reports that as a command
     * failure.
     */
    private static int showValidationSummary(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = player.level();
        PelnevioWorldState worldState = PelnevioState.world(level);
        boolean onMars = MarsEnvironmentRules.isMars(level);
        // The 33³ scan runs only on Mars; off Mars an empty scan stands in, and its summary is
        // never printed because the machines line shows the Mars-only message instead.
        MachineScan machineScan = onMars ? scanMachines(level, player.blockPosition()) : MachineScan.empty();
        // Placeholder context for off Mars; like the empty scan and the uncovered coverage below,
        // it is not printed there, because the life line switches to the Mars-only messages.
        LifeSupportContext life = onMars
            ? LifeSupportContext.inspectPlayer(player)
            : new LifeSupportContext(false, false);
        LifeSupportCoverage.CoverageResult coverage = onMars
            ? coverage(player)
            : LifeSupportCoverage.CoverageResult.uncovered();
        // `sendLine` always returns 1, so summing its results counts the lines sent.
        int lines = 0;

        lines += sendLine(source, "Pelnevio validation summary");
        lines += sendLine(source, "Dimension: " + dimensionSummary(level, player.blockPosition()));
        lines += sendLine(source, "Life/EVA: " + (onMars
            ? lifeSummary(life, coverage, evaState(player))
            : ONLY_ACTIVE_ON_MARS + " " + EVA_OFF_MARS));
        // Rocket counts span all records in the world state; only the route-beacon count below is
        // filtered to the player's current dimension.
        lines += sendLine(source, "Rockets: records=" + worldState.rockets().size()
            + ", recovery=" + recoveryRocketCount(worldState)
            + ", activeMarsReturn=" + activeMarsRocketCount(worldState));
        lines += sendLine(source, "Machines near operator: " + (onMars
            ? machineScan.summary()
            : ONLY_ACTIVE_ON_MARS));
        lines += sendLine(source, "POIs: records=" + worldState.poiRecords().size()
            + ", routeBeaconsInDimension=" + routeBeaconCount(worldState, level));
        // Safety is reported whether or not the player is on Mars.
        lines += sendLine(source, "Safety: " + safetySummary(player));
        return lines;
    }

    /**
     * Returns 2 off Mars and 3 on Mars, where the terrain sample line is added.
     */
    private static int showDimensionStatus(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = player.level();
        int lines = 0;

        lines += sendLine(source, "Pelnevio dimension status");
        lines += sendLine(source, dimensionSummary(level, player.blockPosition()));
        if (MarsEnvironmentRules.isMars(level)) {
            lines += sendLine(source, marsTerrainSummary(level, player.blockPosition()));
        }
        return lines;
    }

    /**
     * Off Mars it sends the header plus two fixed lines and returns 3. On Mars it returns 3 as
     * well: the header, the life summary and the sleep line.
     */
    private static int showLifeStatus(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        int lines = 0;

        lines += sendLine(source, "Pelnevio life support status");
        if (!MarsEnvironmentRules.isMars(player.level())) {
            lines += sendLine(source, ONLY_ACTIVE_ON_MARS);
            lines += sendLine(source, EVA_OFF_MARS);
            return lines;
        }

        // The `covered` flag from the context and the source/radius from `coverage()` come from
        // separate calls, so both are shown side by side.
        LifeSupportContext context = LifeSupportContext.inspectPlayer(player);
        LifeSupportCoverage.CoverageResult playerCoverage = coverage(player);
        EvaPlayerState state = evaState(player);
        lines += sendLine(source, lifeSummary(context, playerCoverage, state));
        lines += sendLine(source, "Sleep allowed here=" + MarsEnvironmentRules.canSleepOnMars(player));
        return lines;
    }

    /**
     * Sends the header, the per-type counts, up to 16 detail lines and, when machines were dropped
     * from the details, a truncation notice.
     */
    private static int showMachineStatus(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        int lines = 0;

        lines += sendLine(source, "Pelnevio machine status within " + MACHINE_SCAN_RADIUS + " blocks");
        if (!MarsEnvironmentRules.isMars(player.level())) {
            lines += sendLine(source, ONLY_ACTIVE_ON_MARS);
            return lines;
        }

        MachineScan scan = scanMachines(player.level(), player.blockPosition());
        lines += sendLine(source, scan.summary());
        for (String detail : scan.details()) {
            lines += sendLine(source, detail);
        }
        // For example, 20 machines found with 16 detail lines gives `truncated()` true and adds
        // the notice; exactly 16 machines does not.
        if (scan.truncated()) {
            lines += sendLine(source, "Machine detail truncated at " + MACHINE_DETAIL_LIMIT + " entries");
        }
        return lines;
    }

    /**
     * On Mars it sends the header and counts, then appends the locator output, adding that line
     * count to its own.
     */
    private static int showPoiStatus(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        int lines = 0;

        lines += sendLine(source, "Pelnevio POI status");
        if (!MarsEnvironmentRules.isMars(player.level())) {
            lines += sendLine(source, ONLY_ACTIVE_ON_MARS);
            return lines;
        }

        PelnevioWorldState worldState = PelnevioState.world(player.level());
        lines += sendLine(source, "POI records=" + worldState.poiRecords().size()
            + ", routeBeaconsInDimension=" + routeBeaconCount(worldState, player.level()));
        lines += showLocator(source);
        return lines;
    }

    /**
     * Records are sorted by their UUID value so the listing order is stable between invocations,
     * which keeps the 12-record cut consistent.
     */
    private static int showRocketStatus(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        PelnevioWorldState worldState = PelnevioState.world(player.level());
        List<RocketStateRecord> rockets = worldState.rockets().stream()
            .sorted(Comparator.comparing(record -> record.id().value()))
            .toList();
        int lines = 0;

        lines += sendLine(source, "Pelnevio rocket status: records=" + rockets.size());
        // Only the first 12 sorted records get a detail line; the header above already reported
        // the total.
        for (RocketStateRecord rocket : rockets.stream().limit(ROCKET_DETAIL_LIMIT).toList()) {
            lines += sendLine(source, rocketSummary(source, rocket));
        }
        if (rockets.size() > ROCKET_DETAIL_LIMIT) {
            lines += sendLine(source, "Rocket detail truncated at " + ROCKET_DETAIL_LIMIT + " records");
        }
        return lines;
    }

    /**
     * The meteor system supplies ready-made `Component`s, so they are sent directly rather than
     * through the String-based `sendLine`. Each line is counted for the return value.
     */
    private static int showMeteorStatus(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        int lines = 0;
        for (Component line : MarsMeteorSystem.debugStatus(player.level())) {
            // The enhanced-for variable is effectively final per iteration, so each supplier
            // lambda captures its own line.
            source.sendSuccess(() -> line, false);
            lines++;
        }
        return lines;
    }

    /**
     * Sends the single result message and returns 1 whether or not the warning was actually
     * forced.
     */
    private static int forceMeteor(CommandSourceStack source) throws CommandSyntaxException {
        MarsMeteorSystem.DebugResult result = MarsMeteorSystem.forceWarning(source.getPlayerOrException());
        return sendLine(source, result.message());
    }

    /**
     * Creates a rover 3 blocks ahead of the player on the horizontal plane at full charge. On
     * success it returns the rover's entity id as the command result; each refusal or failure path
     * returns 1 from `sendLine`.
     */
    private static int spawnDebugRover(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (!MarsEnvironmentRules.isMars(player.level())) {
            return sendLine(source, "Mars Rover debug: " + ONLY_ACTIVE_ON_MARS);
        }

        MarsRover rover = PelnevioRegistries.MARS_ROVER.get().create(player.level(), EntitySpawnReason.COMMAND);
        // `create` can yield null, and this guard reports it instead of dereferencing it.
        if (rover == null) {
            return sendLine(source, "Mars Rover debug: entity creation failed");
        }

        // Zeroing the y component and renormalising keeps the offset horizontal whatever the
        // pitch. For example, facing south while looking down gives a look vector near (0, −0.5,
        // 0.87), which becomes (0, 0, 1), so the spawn point is position + (0, 0, 3).
        Vec3 look = player.getLookAngle().multiply(1, 0, 1).normalize();
        Vec3 spawn = player.position().add(look.scale(3.0));
        // The height is the player's own Y, with no ground search, so the rover can appear inside
        // or above terrain on a slope.
        rover.setInitialPos(spawn.x, player.getY(), spawn.z);
        rover.setYRot(player.getYRot());
        rover.setCharge(MarsRoverRules.MAX_CHARGE);
        // `addFreshEntity` returns false when the level refuses the entity, and that case is
        // reported instead of claiming a spawn.
        if (!player.level().addFreshEntity(rover)) {
            return sendLine(source, "Mars Rover debug: spawn failed");
        }
        // The message is fixed text; the actual charge was set from MAX_CHARGE just above.
        sendLine(source, "Mars Rover spawned at 100% charge");
        return rover.getId();
    }

    /**
     * Finds the rover nearest by squared distance inside a box inflated 32 blocks on every side of
     * the player's block, which is a cube, not a sphere. It sets that rover's charge and returns
     * the charge read back from the rover rather than the requested value. There is no Mars check.
     */
    private static int setNearestRoverCharge(CommandSourceStack source, int charge) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        Optional<MarsRover> rover = player.level().getEntitiesOfClass(
            MarsRover.class,
            new AABB(player.blockPosition()).inflate(32.0)
        ).stream().min(java.util.Comparator.comparingDouble(player::distanceToSqr));
        if (rover.isEmpty()) {
            return sendLine(source, "Mars Rover debug: no rover within 32 blocks");
        }
        rover.orElseThrow().setCharge(charge);
        sendLine(source, "Mars Rover charge set to " + rover.orElseThrow().getCharge() + "%");
        return rover.orElseThrow().getCharge();
    }

    /**
     * Not Mars-gated: it sends 3 lines and returns 3.
     */
    private static int showSafetyStatus(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        PelnevioWorldState worldState = PelnevioState.world(player.level());
        int lines = 0;

        lines += sendLine(source, "Pelnevio safety status");
        lines += sendLine(source, safetySummary(player));
        lines += sendLine(source, "Rocket recovery records=" + recoveryRocketCount(worldState)
            + ", active Mars return rockets=" + activeMarsRocketCount(worldState));
        return lines;
    }

    /**
     * Not Mars-gated: state, context and coverage are read as they are in any dimension. The
     * translation key receives nine arguments in this fixed order, so its string must use the
     * placeholders in the same order. It returns the remaining seconds as the result.
     */
    private static int showEvaStatus(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        EvaPlayerState state = evaState(player);
        LifeSupportContext context = LifeSupportContext.inspectPlayer(player);
        LifeSupportCoverage.CoverageResult coverage = coverage(player);

        source.sendSuccess(() -> Component.translatable(
            "message.pelnevio.debug.eva.status",
            state.remainingSeconds(),
            EvaOxygenConstants.MAX_SECONDS,
            state.status().name(),
            context.onMars(),
            context.covered(),
            coverage.source().name(),
            coverage.radius(),
            context.evaDrainMultiplier()
        ), false);
        return state.remainingSeconds();
    }

    /**
     * Off Mars it changes nothing and returns 0. On Mars it stores the new reserve and broadcasts
     * the change to other operators, because `allowLogging` is true. It returns the stored
     * seconds.
     */
    private static int setEvaReserve(CommandSourceStack source, int seconds) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (!MarsEnvironmentRules.isMars(player.level())) {
            sendLine(source, "Pelnevio EVA debug: " + ONLY_ACTIVE_ON_MARS);
            return 0;
        }
        EvaPlayerState state = setEvaState(player, seconds);
        source.sendSuccess(() -> Component.translatable(
            "message.pelnevio.debug.eva.set",
            state.remainingSeconds()
        ), true);
        return state.remainingSeconds();
    }

    /**
     * Subtracts from the current reserve and floors at zero: 100 s remaining with a drain of 250
     * stores 0. A player without a stored record is read as full, so draining 60 from them stores
     * MAX_SECONDS − 60.
     */
    private static int drainEvaReserve(CommandSourceStack source, int seconds) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (!MarsEnvironmentRules.isMars(player.level())) {
            sendLine(source, "Pelnevio EVA debug: " + ONLY_ACTIVE_ON_MARS);
            return 0;
        }
        int remainingSeconds = Math.max(0, evaState(player).remainingSeconds() - seconds);
        EvaPlayerState state = setEvaState(player, remainingSeconds);
        source.sendSuccess(() -> Component.translatable(
            "message.pelnevio.debug.eva.drained",
            state.remainingSeconds()
        ), true);
        return state.remainingSeconds();
    }

    /**
     * Runs one life-support tick for the player through the controller and reports the resulting
     * reserve, status, coverage and damage flag. It has no Mars check and always returns 1.
     */
    private static int tickEva(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        EvaOxygenRules.TickResult result = LifeSupportController.debugTickPlayer(player);
        source.sendSuccess(() -> Component.translatable(
            "message.pelnevio.debug.eva.tick",
            result.state().remainingSeconds(),
            result.status().name(),
            result.covered(),
            result.applyDamage()
        ), true);
        return 1;
    }

    /**
     * Shared adapter for every rocket subcommand: it runs the action, prints the message and each
     * detail prefixed with "- ", and maps success to 1 and failure to 0.
     */
    private static int runRocketDebug(CommandSourceStack source, RocketDebugAction action) throws CommandSyntaxException {
        RocketLaunchController.DebugResult result = action.run(source.getPlayerOrException());
        sendLine(source, result.message());
        for (String detail : result.details()) {
            sendLine(source, "- " + detail);
        }
        return result.success() ? 1 : 0;
    }

    /**
     * Always sends 3 lines: off Mars the terrain sample is replaced by a line naming the surface
     * dimension id.
     */
    private static int showTerrainStatus(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        int lines = 0;

        lines += sendLine(source, "Pelnevio terrain status");
        lines += sendLine(source, dimensionSummary(player.level(), player.blockPosition()));
        if (MarsEnvironmentRules.isMars(player.level())) {
            lines += sendLine(source, marsTerrainSummary(player.level(), player.blockPosition()));
        } else {
            lines += sendLine(source, "Mars terrain sample unavailable outside " + MarsDimensions.SURFACE.identifier());
        }
        return lines;
    }

    /**
     * Builds a test habitat centred 10 blocks ahead along the player's horizontal facing, at the
     * player's foot level, with no floor placed. With size 8 and a centre x of 100, the walls span
     * x 96..103, and likewise for z. Panels form the y0 course, windows y0+1 and the roof y0+2. It
     * has no Mars check and always returns 1.
     */
    private static int spawnDebugHabitat(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = player.level();
        BlockPos center = player.blockPosition().relative(player.getDirection(), 10);
        int size = 8;
        int x0 = center.getX() - size / 2;
        int z0 = center.getZ() - size / 2;
        int x1 = x0 + size - 1;
        int z1 = z0 + size - 1;
        int y0 = center.getY();
        int windowY = y0 + 1;
        int ceilingY = y0 + 2;
        // `doorX` is x0 + 3, just west of the centre line, and `doorZ` is z0, the wall with the
        // lowest z, which is north.
        int doorX = x0 + size / 2 - 1;
        int doorZ = z0;

        // Clears the whole 8 × 3 × 8 volume first so terrain or earlier builds inside it do not
        // survive; flag 3 both updates neighbours and syncs clients.
        fill(level, new BlockPos(x0, y0, z0), new BlockPos(x1, ceilingY, z1), Blocks.AIR.defaultBlockState());
        // North and south walls; the corners are written again by the next loop with the same
        // blocks.
        for (int x = x0; x <= x1; x++) {
            level.setBlock(new BlockPos(x, y0, z0), PelnevioStaticBlocks.HABITAT_PANEL.get().defaultBlockState(), 3);
            level.setBlock(new BlockPos(x, y0, z1), PelnevioStaticBlocks.HABITAT_PANEL.get().defaultBlockState(), 3);
            level.setBlock(new BlockPos(x, windowY, z0), PelnevioStaticBlocks.REINFORCED_WINDOW.get().defaultBlockState(), 3);
            level.setBlock(new BlockPos(x, windowY, z1), PelnevioStaticBlocks.REINFORCED_WINDOW.get().defaultBlockState(), 3);
        }
        // West and east walls, covering the z-range the previous loop left open.
        for (int z = z0; z <= z1; z++) {
            level.setBlock(new BlockPos(x0, y0, z), PelnevioStaticBlocks.HABITAT_PANEL.get().defaultBlockState(), 3);
            level.setBlock(new BlockPos(x1, y0, z), PelnevioStaticBlocks.HABITAT_PANEL.get().defaultBlockState(), 3);
            level.setBlock(new BlockPos(x0, windowY, z), PelnevioStaticBlocks.REINFORCED_WINDOW.get().defaultBlockState(), 3);
            level.setBlock(new BlockPos(x1, windowY, z), PelnevioStaticBlocks.REINFORCED_WINDOW.get().defaultBlockState(), 3);
        }
        // The roof covers the full footprint at y0+2, above the wall and window courses.
        fill(level, new BlockPos(x0, ceilingY, z0), new BlockPos(x1, ceilingY, z1), PelnevioStaticBlocks.HABITAT_PANEL.get().defaultBlockState());
        // The door's lower half replaces a wall panel at y0 and its upper half replaces a window
        // at y0+1.
        placeAirlockDoor(level, new BlockPos(doorX, y0, doorZ), Direction.SOUTH);
        // Clears the two blocks just outside the door at z0 − 1 so the exit is not blocked by
        // terrain.
        fill(level, new BlockPos(doorX, y0, doorZ - 1), new BlockPos(doorX, windowY, doorZ - 1), Blocks.AIR.defaultBlockState());
        // The core sits one block above the centre, inside the walls, because the centre lies
        // strictly between x0 and x1 and between z0 and z1.
        level.setBlock(center.above(), PelnevioStaticBlocks.HABITAT_CORE.get().defaultBlockState(), 3);
        // Three blocks above the centre is y0+3, directly on top of the roof.
        level.setBlock(center.above(3), PelnevioStaticBlocks.SOLAR_PANEL.get().defaultBlockState(), 3);

        sendLine(source, "Debug habitat spawned");
        sendLine(source, "- Cleared and rebuilt an 8x8x3 volume ahead of the operator");
        sendLine(source, "- Airlock Door placed on north wall");
        sendLine(source, "- Habitat Core and Solar Panel placed for life-support validation");
        return 1;
    }

    /**
     * Forwards the storm result line by line and refreshes nearby life-support visuals only when
     * the storm was actually forced.
     */
    private static int forceDustStorm(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        DustStormController.DebugResult result = DustStormController.forceForPlayer(player);
        sendLine(source, result.message());
        for (String detail : result.details()) {
            sendLine(source, "- " + detail);
        }
        if (result.success()) {
            LifeSupportController.refreshLifeSupportVisualsNear(player.level(), player.blockPosition());
        }
        return result.success() ? 1 : 0;
    }

    /**
     * Sends each locator line and returns how many were sent, which lets `showPoiStatus` add it to
     * its own count.
     */
    private static int showLocator(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        List<String> lines = MarsLocatorService.describe(player, true);
        for (String line : lines) {
            source.sendSuccess(() -> Component.literal(line), false);
        }
        return lines.size();
    }

    /**
     * `betweenClosed` includes both corners, so (0,0,0) to (7,2,7) writes 8 × 3 × 8 = 192 blocks.
     */
    private static void fill(ServerLevel level, BlockPos from, BlockPos to, BlockState state) {
        BlockPos.betweenClosed(from, to).forEach(pos -> level.setBlock(pos, state, 3));
    }

    /**
     * `setBlock` places only the given state, so both halves are written here with identical
     * facing, hinge, open and powered values, differing only in `HALF`.
     */
    private static void placeAirlockDoor(ServerLevel level, BlockPos lowerPos, Direction facing) {
        BlockState lower = PelnevioStaticBlocks.AIRLOCK_DOOR.get().defaultBlockState()
            .setValue(DoorBlock.FACING, facing)
            .setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER)
            .setValue(DoorBlock.HINGE, DoorHingeSide.LEFT)
            .setValue(DoorBlock.OPEN, false)
            .setValue(DoorBlock.POWERED, false);
        BlockState upper = lower.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER);
        level.setBlock(lowerPos, lower, 3);
        level.setBlock(lowerPos.above(), upper, 3);
    }

    /**
     * Not broadcast, because `allowLogging` is false. It returns 1 so callers can sum the lines
     * they send.
     */
    private static int sendLine(CommandSourceStack source, String line) {
        source.sendSuccess(() -> Component.literal(line), false);
        return 1;
    }

    /**
     * One line naming the dimension id, the block position, whether it counts as Mars and the
     * level's game time.
     */
    private static String dimensionSummary(ServerLevel level, BlockPos pos) {
        return level.dimension().identifier() + " at " + pos.toShortString()
            + ", marsSurface=" + MarsEnvironmentRules.isMars(level)
            + ", gameTime=" + level.getGameTime();
    }

    /**
     * Re-samples the generator's terrain profile with the same random factory id the chunk
     * generator uses. The material expected at the player's feet can then be compared with the
     * blocks actually at the feet and just below.
     */
    private static String marsTerrainSummary(ServerLevel level, BlockPos pos) {
        MarsTerrainProfile.Column column = MarsTerrainProfile.DEFAULT.sample(
            level.getChunkSource().randomState().getOrCreateRandomFactory(MarsChunkGenerator.TERRAIN_RANDOM_ID),
            pos.getX(),
            pos.getZ()
        );
        MarsTerrainProfile.Material expected = MarsTerrainProfile.DEFAULT.materialAt(
            level.getChunkSource().randomState().getOrCreateRandomFactory(MarsChunkGenerator.TERRAIN_RANDOM_ID),
            column,
            pos.getX(),
            pos.getY(),
            pos.getZ()
        );
        BlockState current = level.getBlockState(pos);
        BlockState floor = level.getBlockState(pos.below());
        return "Mars terrain sample: surfaceY=" + column.surfaceY()
            + ", regolithDepth=" + column.regolithDepth()
            + ", landform=" + column.landform()
            + ", features=" + column.features()
            + ", expectedAtFeet=" + expected
            + ", feetBlock=" + blockId(current)
            + ", floorBlock=" + blockId(floor);
    }

    /**
     * Formats context, coverage and EVA state into one comma-separated line; it is shared by
     * `validate` and `life status`.
     */
    private static String lifeSummary(LifeSupportContext context, LifeSupportCoverage.CoverageResult coverage, EvaPlayerState state) {
        return "onMars=" + context.onMars()
            + ", covered=" + context.covered()
            + ", coverageSource=" + coverage.source().name()
            + ", radius=" + coverage.radius()
            + ", eva=" + state.remainingSeconds() + "s/900s "
            + state.status().name()
            + ", drainMultiplier=" + context.evaDrainMultiplier();
    }

    /**
     * Checks the main-hand item and the block state at the player's own block position, where they
     * stand, against the environment restrictions; an empty Optional prints as "none".
     */
    private static String safetySummary(ServerPlayer player) {
        Optional<MarsEnvironmentRestriction> heldRestriction = MarsEnvironmentRules.restrictionForItemUse(player.getMainHandItem());
        Optional<MarsEnvironmentRestriction> blockRestriction = MarsEnvironmentRules.restrictionForPlacement(
            player.level().getBlockState(player.blockPosition())
        );
        return "marsSurface=" + MarsEnvironmentRules.isMars(player.level())
            + ", sleepAllowed=" + MarsEnvironmentRules.canSleepOnMars(player)
            + ", heldItemRestriction=" + heldRestriction.map(Enum::name).orElse("none")
            + ", currentBlockRestriction=" + blockRestriction.map(Enum::name).orElse("none");
    }

    /**
     * Counts records in either RECOVERY or IN_TRANSIT, so a rocket mid-flight is included with
     * those awaiting recovery.
     */
    private static int recoveryRocketCount(PelnevioWorldState worldState) {
        return (int) worldState.rockets().stream()
            .filter(record -> record.lifecycle() == RocketLifecycleState.RECOVERY
                || record.lifecycle() == RocketLifecycleState.IN_TRANSIT)
            .count();
    }

    /**
     * Counts records whose active side is Mars, whatever their lifecycle state.
     */
    private static int activeMarsRocketCount(PelnevioWorldState worldState) {
        return (int) worldState.rockets().stream()
            .filter(record -> record.activeSide() == RocketTravelSide.MARS)
            .count();
    }

    /**
     * Keeps only beacons whose dimension key equals the player's current level's key.
     */
    private static int routeBeaconCount(PelnevioWorldState worldState, ServerLevel level) {
        return (int) worldState.routeBeaconRecords().stream()
            .filter(record -> record.dimension().equals(level.dimension()))
            .count();
    }

    /**
     * Looks up the level of the rocket's active endpoint. When the server has no such level,
     * `getLevel` yields null and the core column reads "dimension unavailable" instead of a block
     * id.
     */
    private static String rocketSummary(CommandSourceStack source, RocketStateRecord rocket) {
        RocketEndpoint activeEndpoint = activeEndpoint(rocket);
        ServerLevel endpointLevel = source.getServer().getLevel(activeEndpoint.dimension());
        String coreState = endpointLevel == null
            ? "dimension unavailable"
            : blockId(endpointLevel.getBlockState(activeEndpoint.corePosition()));
        return "Rocket " + shortId(rocket.id().value())
            + ": owner=" + rocket.ownerName().orElse("unknown")
            + ", lifecycle=" + rocket.lifecycle().getSerializedName()
            + ", activeSide=" + rocket.activeSide().getSerializedName()
            + ", rotation=" + rocket.rotation().getName()
            + ", activeCore=" + activeEndpoint.dimension().identifier()
            + " " + activeEndpoint.corePosition().toShortString()
            + " " + coreState
            + ", passengers=" + rocket.passengerReturnSnapshots().size()
            + ", hasMarsEndpoint=" + rocket.mars().isPresent();
    }

    /**
     * A record whose active side is MARS but which has no Mars endpoint falls back to its Earth
     * endpoint.
     */
    private static RocketEndpoint activeEndpoint(RocketStateRecord rocket) {
        if (rocket.activeSide() == RocketTravelSide.MARS) {
            return rocket.mars().orElse(rocket.earth());
        }
        return rocket.earth();
    }

    /**
     * Walks every position in the cube around `center` and counts block entities of the five
     * machine types. It collects a detail line for each, up to the limit.
     */
    private static MachineScan scanMachines(ServerLevel level, BlockPos center) {
        List<String> details = new ArrayList<>();
        int tanks = 0;
        int processors = 0;
        int oxygenGenerators = 0;
        int trays = 0;
        int lamps = 0;

        for (BlockPos pos : BlockPos.betweenClosed(
            center.getX() - MACHINE_SCAN_RADIUS,
            center.getY() - MACHINE_SCAN_RADIUS,
            center.getZ() - MACHINE_SCAN_RADIUS,
            center.getX() + MACHINE_SCAN_RADIUS,
            center.getY() + MACHINE_SCAN_RADIUS,
            center.getZ() + MACHINE_SCAN_RADIUS
        )) {
            // Positions in unloaded chunks are skipped, so machines there are neither counted nor
            // described.
            if (!level.hasChunkAt(pos)) {
                continue;
            }
            BlockEntity entity = level.getBlockEntity(pos);
            // The `instanceof` chain is exclusive, so each position counts toward at most one
            // machine type.
            if (entity instanceof WaterTankBlockEntity tank) {
                tanks++;
                addMachineDetail(details, "Water Tank " + pos.toShortString()
                    + " water=" + tank.storedUnits() + "/" + tank.capacity());
            } else if (entity instanceof WaterProcessorBlockEntity processor) {
                processors++;
                WaterProcessorBlockEntity.WaterProcessorSnapshot snapshot = processor.snapshot();
                addMachineDetail(details, "Water Processor " + pos.toShortString()
                    + " status=" + snapshot.status().serializedName()
                    + ", lastAccepted=" + snapshot.lastAcceptedUnits()
                    + ", lastTank=" + tankSnapshot(snapshot.lastTankUnits(), snapshot.lastTankCapacity()));
            } else if (entity instanceof OxygenGeneratorBlockEntity generator) {
                oxygenGenerators++;
                OxygenGeneratorBlockEntity.OxygenGeneratorSnapshot snapshot = generator.snapshot();
                addMachineDetail(details, "Oxygen Generator " + pos.toShortString()
                    + " status=" + snapshot.status().serializedName()
                    + ", activeUntil=" + snapshot.activeUntilTick()
                    + ", tank=" + tankSnapshot(snapshot.lastTankUnits(), snapshot.lastTankCapacity()));
            } else if (entity instanceof GreenhouseTrayBlockEntity tray) {
                trays++;
                GreenhouseTrayBlockEntity.GreenhouseTraySnapshot snapshot = tray.snapshot();
                addMachineDetail(details, "Greenhouse Tray " + pos.toShortString()
                    + " status=" + snapshot.status().serializedName()
                    + ", planted=" + snapshot.planted()
                    + ", growth=" + snapshot.growth() + "/100"
                    + ", waterConsumed=" + snapshot.waterConsumed());
            } else if (entity instanceof GreenhouseLampBlockEntity lamp) {
                lamps++;
                GreenhouseLampBlockEntity.GreenhouseLampSnapshot snapshot = lamp.snapshot();
                addMachineDetail(details, "Greenhouse Lamp " + pos.toShortString()
                    + " status=" + snapshot.status().serializedName()
                    + ", supportedTrays=" + snapshot.supportedTrays() + "/" + snapshot.nearbyTrays()
                    + ", tank=" + tankSnapshot(snapshot.lastTankUnits(), snapshot.lastTankCapacity()));
            }
        }

        // `List.copyOf` gives the record an unmodifiable detail list independent of the working
        // list.
        return new MachineScan(tanks, processors, oxygenGenerators, trays, lamps, List.copyOf(details));
    }

    /**
     * Drops details past the limit without affecting the counts, which is what lets `truncated()`
     * detect dropped entries.
     */
    private static void addMachineDetail(List<String> details, String detail) {
        if (details.size() < MACHINE_DETAIL_LIMIT) {
            details.add(detail);
        }
    }

    /**
     * A negative unit count means no tank reading and prints "none"; 40 and 100 print "40/100".
     */
    private static String tankSnapshot(int units, int capacity) {
        return units < 0 ? "none" : units + "/" + capacity;
    }

    /**
     * Registry id of the state's block.
     */
    private static String blockId(BlockState state) {
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
    }

    /**
     * The first 8 characters of the UUID string, its first hyphen-separated group.
     */
    private static String shortId(UUID id) {
        return id.toString().substring(0, 8);
    }

    /**
     * A player without a stored record is reported as full, and that default is not stored.
     */
    private static EvaPlayerState evaState(ServerPlayer player) {
        return PelnevioState.world(player.level()).evaState(player.getUUID())
            .orElseGet(() -> EvaPlayerState.full(player.getUUID()));
    }

    /**
     * Clamps to MAX_SECONDS and stores ticks (seconds × TICKS_PER_SECOND), replacing any previous
     * record. No lower clamp is applied; callers pass 0 or more through the argument bounds and
     * the `Math.max` in `drainEvaReserve`.
     */
    private static EvaPlayerState setEvaState(ServerPlayer player, int seconds) {
        EvaPlayerState state = new EvaPlayerState(player.getUUID(), Math.min(seconds, EvaOxygenConstants.MAX_SECONDS) * EvaOxygenConstants.TICKS_PER_SECOND);
        PelnevioWorldState worldState = PelnevioState.world(player.level());
        worldState.putEvaState(state);
        return state;
    }

    /**
     * Outside the Mars surface dimension it returns `uncovered()` directly. Otherwise it evaluates
     * coverage at the player's block, using a water supply built from the current server tick
     * count.
     */
    private static LifeSupportCoverage.CoverageResult coverage(ServerPlayer player) {
        ServerLevel level = player.level();
        if (!level.dimension().equals(com.pelnevio.world.MarsDimensions.SURFACE)) {
            return LifeSupportCoverage.CoverageResult.uncovered();
        }

        return LifeSupportCoverage.evaluate(
            level,
            player.blockPosition(),
            new OxygenGeneratorWaterSupply(level.getServer().getTickCount(), false)
        );
    }

    /**
     * Result of `scanMachines`: per-type counts plus the capped detail lines.
     */
    private record MachineScan(
        int tanks,
        int processors,
        int oxygenGenerators,
        int trays,
        int lamps,
        List<String> details
    ) {
        String summary() {
            return "waterTanks=" + tanks
                + ", waterProcessors=" + processors
                + ", oxygenGenerators=" + oxygenGenerators
                + ", greenhouseTrays=" + trays
                + ", greenhouseLamps=" + lamps;
        }

        /**
         * True when more machines were counted than described, which can only happen once the
         * detail limit is reached.
         */
        boolean truncated() {
            return machineCount() > details.size();
        }

        private int machineCount() {
            return tanks + processors + oxygenGenerators + trays + lamps;
        }

        /**
         * Zero counts and no details, used off Mars where no scan runs.
         */
        static MachineScan empty() {
            return new MachineScan(0, 0, 0, 0, 0, List.of());
        }
    }

    /**
     * Matches the controller's debug methods (player in, `DebugResult` out), so each rocket
     * subcommand can pass a method reference to `runRocketDebug`.
     */
    @FunctionalInterface
    private interface RocketDebugAction {
        RocketLaunchController.DebugResult run(ServerPlayer player);
    }
}
