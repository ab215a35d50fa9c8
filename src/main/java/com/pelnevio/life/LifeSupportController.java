/*
 * Runs the server-side life-support loop. On every call it first advances the dust storm, storm
 * effects and battery power. Then, on tick multiples, it evaluates each online player's EVA oxygen
 * state, applies slowness, movement and damage results, and sends overlay feedback. It also sets
 * LED states on solar panels, habitat cores and batteries near players. Per-player EVA state lives
 * in the world state, while throttling state for overlay messages is kept in a static map keyed by
 * player UUID and pruned to online players. The "ForTest" entry points skip the Mars-dimension
 * check.
 */
package com.pelnevio.life;

import com.pelnevio.content.PelnevioLedProperties;
import com.pelnevio.content.PelnevioLedStatus;
import com.pelnevio.content.PelnevioStaticBlocks;
import com.pelnevio.environment.MarsEnvironmentRules;
import com.pelnevio.machine.MachineDimensionRules;
import com.pelnevio.presentation.MarsPresentationFeedback;
import com.pelnevio.state.PelnevioState;
import com.pelnevio.state.PelnevioWorldState;
import com.pelnevio.storm.DustStormController;
import com.pelnevio.storm.DustStormEffectsController;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds only static members and has a private constructor, so it is never instantiated.
 */
public final class LifeSupportController {
    /**
     * Covered players on Mars are processed every 5 ticks, on top of the regular exposure
     * evaluation ticks.
     */
    static final int COVERAGE_REFRESH_INTERVAL_TICKS = 5;
    static final int LIFE_SUPPORT_VISUAL_REFRESH_INTERVAL_TICKS = 120;
    /**
     * The horizontal radius is hard-coded as 24, so each visual scan covers a box of 49 by 21 by
     * 49 positions, which is 50,421 block reads per player.
     */
    private static final int LIFE_SUPPORT_VISUAL_VERTICAL_RADIUS = 10;
    /**
     * Slowness lasts 60 ticks and is re-added on each processed tick that asks for it.
     */
    private static final int SLOWNESS_DURATION_TICKS = 60;
    /**
     * Static and shared across all levels. It is pruned to online players in serverTick and
     * cleared for bypassed players in tickPlayer.
     */
    private static final Map<UUID, LifeSupportFeedback.State> FEEDBACK_STATES = new HashMap<>();

    private LifeSupportController() {
    }

    /**
     * The three controllers tick on every call, before the early return. Players are handled only
     * when the tick is a multiple of the evaluation interval, of 5, or of 120. For example, tick
     * 240 is a coverage tick and a visual tick at once.
     */
    public static void serverTick(MinecraftServer server) {
        DustStormController.serverTick(server);
        DustStormEffectsController.serverTick(server);
        BatteryPowerController.serverTick(server);
        int serverTick = server.getTickCount();
        boolean visualRefreshTick = isLifeSupportVisualRefreshTick(serverTick);
        if (!isExposureEvaluationTick(serverTick) && !isCoverageRefreshTick(serverTick) && !visualRefreshTick) {
            return;
        }
        Set<UUID> activePlayers = new HashSet<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            activePlayers.add(player.getUUID());
        }
        // Drops entries for players who left, so a rejoining player starts with no stored feedback
        // state.
        FEEDBACK_STATES.keySet().removeIf(playerId -> !activePlayers.contains(playerId));
        long gameTick = serverTick;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (visualRefreshTick) {
                // Visuals are refreshed around every player, including bypassed ones. Areas near
                // several players are scanned once per player.
                refreshLifeSupportVisualsNear(player.level(), player.blockPosition());
            }
            // Dead, creative and spectator players go through tickPlayer on every tick that passed
            // the gate. With respectGameMode true, that call clears their slowness and feedback
            // state without storing new EVA state.
            if (shouldBypassAutomaticProcessing(player)) {
                tickPlayer(player, new LifeSupportContext(false, false), true, true, gameTick);
                continue;
            }
            LifeSupportContext context = LifeSupportContext.forPlayer(player);
            // Off evaluation ticks, only players who are on Mars and covered are processed, which
            // happens on 5-tick multiples.
            if (shouldProcessPlayerOnTick(serverTick, context)) {
                tickPlayer(player, context, true, true, gameTick);
            }
        }
    }

    /**
     * Updates every loaded solar panel in the column strictly below changedPos, down to the
     * level's minimum Y. The block at changedPos itself is not examined.
     */
    public static void refreshSolarPanelColumnBelow(ServerLevel level, BlockPos changedPos) {
        refreshSolarPanelColumnBelow(level, changedPos, true);
    }

    public static void refreshSolarPanelColumnBelowForTest(ServerLevel level, BlockPos changedPos) {
        refreshSolarPanelColumnBelow(level, changedPos, false);
    }

    private static void refreshSolarPanelColumnBelow(
            ServerLevel level,
            BlockPos changedPos,
            boolean requireMarsDimension
    ) {
        Objects.requireNonNull(level, "level");
        Objects.requireNonNull(changedPos, "changedPos");
        BlockPos.MutableBlockPos scan = changedPos.mutable();
        // Non-panel and unloaded positions are skipped rather than ending the loop, so panels
        // stacked anywhere lower in the column are all refreshed.
        for (int y = changedPos.getY() - 1; y >= level.getMinY(); y--) {
            scan.set(changedPos.getX(), y, changedPos.getZ());
            if (!level.hasChunkAt(scan)
                    || !level.getBlockState(scan).is(PelnevioStaticBlocks.SOLAR_PANEL.get())) {
                continue;
            }
            // Outside Mars only the panel is marked inactive here. Its nearby cores are left
            // untouched by this path.
            if (requireMarsDimension && !MarsEnvironmentRules.isMars(level)) {
                MachineDimensionRules.setInactiveVisual(level, scan);
                continue;
            }
            refreshSolarPanelAndLinkedCores(level, scan, requireMarsDimension);
        }
    }

    public static void refreshSolarPanelAndLinkedCores(ServerLevel level, BlockPos panelPos) {
        refreshSolarPanelAndLinkedCores(level, panelPos, true);
    }

    private static void refreshSolarPanelAndLinkedCores(
            ServerLevel level,
            BlockPos panelPos,
            boolean requireMarsDimension
    ) {
        Objects.requireNonNull(level, "level");
        Objects.requireNonNull(panelPos, "panelPos");
        // Returns silently when the chunk is unloaded or the position no longer holds a solar
        // panel.
        if (!level.hasChunkAt(panelPos)
                || !level.getBlockState(panelPos).is(PelnevioStaticBlocks.SOLAR_PANEL.get())) {
            return;
        }
        // Outside Mars the panel and every habitat core in the surrounding cube of side 2×radius+1
        // get the inactive visual.
        if (requireMarsDimension && !MarsEnvironmentRules.isMars(level)) {
            MachineDimensionRules.setInactiveVisual(level, panelPos);
            int linkRadius = LifeSupportCoverage.HABITAT_CORE_SOLAR_LINK_RADIUS;
            // The search is a cube, so cores in its corners, beyond the spherical distance used by
            // isSolarPanelPoweringHabitatCore, are also updated.
            for (BlockPos core : BlockPos.betweenClosed(
                    panelPos.getX() - linkRadius,
                    panelPos.getY() - linkRadius,
                    panelPos.getZ() - linkRadius,
                    panelPos.getX() + linkRadius,
                    panelPos.getY() + linkRadius,
                    panelPos.getZ() + linkRadius
            )) {
                if (!level.hasChunkAt(core)
                        || !level.getBlockState(core).is(PelnevioStaticBlocks.HABITAT_CORE.get())) {
                    continue;
                }
                MachineDimensionRules.setInactiveVisual(level, core);
            }
            return;
        }
        // The panel LED is set first. Each habitat core within the cube is then recomputed,
        // because the panel's change can alter their status.
        PelnevioLedProperties.setLedStatus(level, panelPos, solarPanelLedStatus(level, panelPos, requireMarsDimension));
        int linkRadius = LifeSupportCoverage.HABITAT_CORE_SOLAR_LINK_RADIUS;
        for (BlockPos core : BlockPos.betweenClosed(
                panelPos.getX() - linkRadius,
                panelPos.getY() - linkRadius,
                panelPos.getZ() - linkRadius,
                panelPos.getX() + linkRadius,
                panelPos.getY() + linkRadius,
                panelPos.getZ() + linkRadius
        )) {
            if (!level.hasChunkAt(core)
                    || !level.getBlockState(core).is(PelnevioStaticBlocks.HABITAT_CORE.get())) {
                continue;
            }
            PelnevioLedProperties.setLedStatus(level, core, habitatCoreLedStatus(level, core, requireMarsDimension));
        }
    }

    /**
     * Sends no feedback, uses tick 0 and ignores game mode. Dead players are still bypassed,
     * because the alive check in tickPlayer does not depend on respectGameMode.
     */
    public static EvaOxygenRules.TickResult tickPlayerForTest(ServerPlayer player, LifeSupportContext context) {
        return tickPlayer(player, context, false, false, 0L);
    }

    /**
     * Uses the player's real context and the current server tick, sends feedback, and processes
     * creative and spectator players too.
     */
    public static EvaOxygenRules.TickResult debugTickPlayer(ServerPlayer player) {
        Objects.requireNonNull(player, "player");
        return tickPlayer(
                player,
                LifeSupportContext.forPlayer(player),
                false,
                true,
                player.level().getServer().getTickCount()
        );
    }

    /**
     * Example: a tick that is a multiple of 5 but not an evaluation tick returns true for a
     * covered player on Mars and false for an uncovered one.
     */
    static boolean shouldProcessPlayerOnTick(int serverTick, LifeSupportContext context) {
        Objects.requireNonNull(context, "context");
        if (isExposureEvaluationTick(serverTick)) {
            return true;
        }
        return isCoverageRefreshTick(serverTick) && context.onMars() && context.covered();
    }

    public static void refreshLifeSupportVisualsNear(ServerLevel level, BlockPos center) {
        refreshLifeSupportVisualsNear(level, center, true);
    }

    public static void refreshLifeSupportVisualsNearForTest(ServerLevel level, BlockPos center) {
        refreshLifeSupportVisualsNear(level, center, false);
    }

    private static void refreshLifeSupportVisualsNear(
            ServerLevel level,
            BlockPos center,
            boolean requireMarsDimension
    ) {
        Objects.requireNonNull(level, "level");
        Objects.requireNonNull(center, "center");
        // Outside Mars the whole box is switched to inactive visuals and no LED statuses are
        // computed.
        if (requireMarsDimension && !MarsEnvironmentRules.isMars(level)) {
            refreshInactiveLifeSupportVisualsNear(level, center);
            return;
        }
        int horizontalRadius = 24;
        for (BlockPos pos : BlockPos.betweenClosed(
                center.getX() - horizontalRadius,
                center.getY() - LIFE_SUPPORT_VISUAL_VERTICAL_RADIUS,
                center.getZ() - horizontalRadius,
                center.getX() + horizontalRadius,
                center.getY() + LIFE_SUPPORT_VISUAL_VERTICAL_RADIUS,
                center.getZ() + horizontalRadius
        )) {
            // Positions in unloaded chunks are skipped, so the scan only reads already loaded
            // blocks.
            if (!level.hasChunkAt(pos)) {
                continue;
            }
            BlockState state = level.getBlockState(pos);
            if (state.is(PelnevioStaticBlocks.SOLAR_PANEL.get())) {
                PelnevioLedProperties.setLedStatus(level, pos, solarPanelLedStatus(level, pos, requireMarsDimension));
                continue;
            }
            if (state.is(PelnevioStaticBlocks.HABITAT_CORE.get())) {
                PelnevioLedProperties.setLedStatus(level, pos, habitatCoreLedStatus(level, pos, requireMarsDimension));
                continue;
            }
            if (state.is(PelnevioStaticBlocks.BATTERY.get())) {
                // For each battery found, ensureBattery runs before the visual refresh.
                BatteryPowerController.ensureBattery(level, pos);
                BatteryPowerController.refreshBatteryVisual(level, pos);
            }
        }
    }

    static PelnevioLedStatus solarPanelLedStatus(ServerLevel level, BlockPos pos) {
        return solarPanelLedStatus(level, pos, true);
    }

    /**
     * Returns RED without sky exposure or when the panel is inactive. It returns GREEN when a
     * habitat core lies within spherical link distance, and YELLOW otherwise.
     */
    static PelnevioLedStatus solarPanelLedStatus(ServerLevel level, BlockPos pos, boolean requireMarsDimension) {
        if (!LifeSupportCoverage.hasSkyExposure(level, pos)) {
            return PelnevioLedStatus.RED;
        }
        if (!BatteryPowerController.isSolarPanelActive(level, pos, requireMarsDimension)) {
            return PelnevioLedStatus.RED;
        }
        return isSolarPanelPoweringHabitatCore(level, pos, requireMarsDimension)
                ? PelnevioLedStatus.GREEN
                : PelnevioLedStatus.YELLOW;
    }

    static PelnevioLedStatus habitatCoreLedStatus(ServerLevel level, BlockPos pos) {
        return habitatCoreLedStatus(level, pos, true);
    }

    /**
     * Returns RED outside Mars when the dimension is required. Otherwise it returns GREEN if a
     * linked solar panel is active or a linked battery is charged, and YELLOW if neither holds.
     */
    static PelnevioLedStatus habitatCoreLedStatus(ServerLevel level, BlockPos pos, boolean requireMarsDimension) {
        if (requireMarsDimension && !MarsEnvironmentRules.isMars(level)) {
            return PelnevioLedStatus.RED;
        }
        // Since && binds tighter than ||, the dimension test guards only the battery check. After
        // the early return that test is always true, so a charged battery alone yields GREEN.
        return BatteryPowerController.hasActiveLinkedSolarPanel(level, pos, requireMarsDimension)
                || (!requireMarsDimension || MarsEnvironmentRules.isMars(level))
                && BatteryPowerController.hasChargedLinkedBattery(level, pos)
                ? PelnevioLedStatus.GREEN
                : PelnevioLedStatus.YELLOW;
    }

    /**
     * Walks the cube around the panel but keeps only positions within Euclidean distance
     * linkRadius. With radius r, offset (r, 0, 0) is kept, while (r, r, 0) has squared distance
     * 2r² > r² and is skipped. It returns true on the first loaded habitat core found.
     */
    private static boolean isSolarPanelPoweringHabitatCore(
            ServerLevel level,
            BlockPos panel,
            boolean requireMarsDimension
    ) {
        if (!BatteryPowerController.isSolarPanelActive(level, panel, requireMarsDimension)) {
            return false;
        }
        int linkRadius = LifeSupportCoverage.HABITAT_CORE_SOLAR_LINK_RADIUS;
        for (BlockPos core : BlockPos.betweenClosed(
                panel.getX() - linkRadius,
                panel.getY() - linkRadius,
                panel.getZ() - linkRadius,
                panel.getX() + linkRadius,
                panel.getY() + linkRadius,
                panel.getZ() + linkRadius
        )) {
            // Coordinate differences are widened to long so the squared sums cannot overflow int.
            long dx = (long) panel.getX() - core.getX();
            long dy = (long) panel.getY() - core.getY();
            long dz = (long) panel.getZ() - core.getZ();
            long distanceSquared = dx * dx + dy * dy + dz * dz;
            if (distanceSquared > (long) linkRadius * linkRadius || !level.hasChunkAt(core)) {
                continue;
            }
            if (level.getBlockState(core).is(PelnevioStaticBlocks.HABITAT_CORE.get())) {
                return true;
            }
        }
        return false;
    }

    private static void refreshInactiveLifeSupportVisualsNear(ServerLevel level, BlockPos center) {
        int horizontalRadius = 24;
        for (BlockPos pos : BlockPos.betweenClosed(
                center.getX() - horizontalRadius,
                center.getY() - LIFE_SUPPORT_VISUAL_VERTICAL_RADIUS,
                center.getZ() - horizontalRadius,
                center.getX() + horizontalRadius,
                center.getY() + LIFE_SUPPORT_VISUAL_VERTICAL_RADIUS,
                center.getZ() + horizontalRadius
        )) {
            if (!level.hasChunkAt(pos)) {
                continue;
            }
            BlockState state = level.getBlockState(pos);
            if (state.is(PelnevioStaticBlocks.SOLAR_PANEL.get())
                    || state.is(PelnevioStaticBlocks.HABITAT_CORE.get())
                    || state.is(PelnevioStaticBlocks.BATTERY.get())) {
                // Passes the already read state so setInactiveVisual need not look it up again.
                MachineDimensionRules.setInactiveVisual(level, pos, state);
            }
        }
    }

    private static boolean isExposureEvaluationTick(int serverTick) {
        // Tick 0, and every common multiple, counts as an evaluation, coverage and visual tick at
        // once.
        return serverTick % EvaOxygenConstants.EVALUATION_INTERVAL_TICKS == 0;
    }

    private static boolean isCoverageRefreshTick(int serverTick) {
        return serverTick % COVERAGE_REFRESH_INTERVAL_TICKS == 0;
    }

    private static boolean isLifeSupportVisualRefreshTick(int serverTick) {
        return serverTick % LIFE_SUPPORT_VISUAL_REFRESH_INTERVAL_TICKS == 0;
    }

    private static boolean shouldBypassAutomaticProcessing(ServerPlayer player) {
        return !player.isAlive() || player.isCreative() || player.isSpectator();
    }

    /**
     * A player with no stored EVA state starts from EvaPlayerState.full. In the bypass branch, the
     * returned result is computed against an uncovered, off-Mars context but is neither stored nor
     * applied, so the saved state stays as it was.
     */
    private static EvaOxygenRules.TickResult tickPlayer(
            ServerPlayer player,
            LifeSupportContext context,
            boolean respectGameMode,
            boolean sendFeedback,
            long gameTick
    ) {
        PelnevioWorldState state = PelnevioState.world(player.level());
        EvaPlayerState previous = state.evaState(player.getUUID())
                .orElseGet(() -> EvaPlayerState.full(player.getUUID()));
        // && binds tighter than ||, so a dead player is always bypassed, while game mode matters
        // only when respectGameMode is set.
        if (!player.isAlive() || respectGameMode && (player.isCreative() || player.isSpectator())) {
            clearExposureEffects(player);
            FEEDBACK_STATES.remove(player.getUUID());
            return EvaOxygenRules.tick(previous, new LifeSupportContext(false, false));
        }
        EvaOxygenRules.TickResult result = EvaOxygenRules.tick(previous, context);
        // The new state is stored before effects and feedback are applied.
        state.putEvaState(result.state());
        applyResult(player, result);
        if (sendFeedback) {
            sendFeedback(player, result, context, gameTick);
        }
        return result;
    }

    /**
     * Clearing runs before adding, so when both flags are set the slowness is replaced. This lets
     * the amplifier drop from 1 to 0.
     */
    private static void applyResult(ServerPlayer player, EvaOxygenRules.TickResult result) {
        if (result.clearSlowness()) {
            clearExposureEffects(player);
        }
        if (result.applySlowness()) {
            // Uses amplifier 1 when the status is EMPTY and 0 otherwise. The effect is not
            // ambient, shows no particles and shows its icon.
            player.addEffect(new MobEffectInstance(
                    MobEffects.SLOWNESS,
                    SLOWNESS_DURATION_TICKS,
                    result.status() == EvaOxygenStatus.EMPTY ? 1 : 0,
                    false,
                    false,
                    true
            ));
        }
        // The storm movement penalty is applied on every processed tick, whatever the slowness
        // flags say.
        DustStormEffectsController.applyMovementPenalty(player, result);
        if (result.applyDamage()) {
            player.hurtServer(player.level(), player.damageSources().generic(), EvaOxygenConstants.EMPTY_DAMAGE_AMOUNT);
        }
    }

    private static void sendFeedback(
            ServerPlayer player,
            EvaOxygenRules.TickResult result,
            LifeSupportContext context,
            long gameTick
    ) {
        // When the storm HUD takes the overlay, nothing else is sent and the stored feedback state
        // is left unchanged.
        if (DustStormEffectsController.sendHud(player, result, context, gameTick)) {
            return;
        }
        LifeSupportFeedback.Decision decision = LifeSupportFeedback.select(
                result,
                Optional.ofNullable(FEEDBACK_STATES.get(player.getUUID())),
                gameTick
        );
        // The next state is stored even when no message is chosen, so message throttling keeps
        // advancing.
        FEEDBACK_STATES.put(player.getUUID(), decision.nextState());
        decision.message().ifPresent(message -> {
            player.sendOverlayMessage(message.component());
            // Presentation feedback fires only together with an overlay message.
            MarsPresentationFeedback.evaFeedback(player, result.status(), result.covered());
        });
    }

    /**
     * Removes every slowness effect, including slowness from other sources.
     */
    private static void clearExposureEffects(ServerPlayer player) {
        player.removeEffect(MobEffects.SLOWNESS);
    }
}
