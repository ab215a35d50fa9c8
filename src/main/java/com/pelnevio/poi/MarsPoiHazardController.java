/*
 * Applies POI hazards to players on every server tick. For each living survival or adventure
 * player on the Mars surface, it evaluates nearby hazards, sends a warning no more than once per
 * cooldown, deals volcanic heat damage at a fixed interval and collapses the floor after a long
 * stay on unstable ground. Per-player ExposureState is kept in a static map keyed by UUID.
 * Removing an entry resets that player's counters and timers. Each tick, the next state is stored
 * first, and then the warn and damage steps stamp their tick onto that stored entry.
 */
package com.pelnevio.poi;

import com.pelnevio.content.PelnevioTerrainBlocks;
import com.pelnevio.presentation.MarsPresentationFeedback;
import com.pelnevio.world.MarsDimensions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class MarsPoiHazardController {
    static final int WARNING_COOLDOWN_TICKS = 100;
    static final int DAMAGE_INTERVAL_TICKS = 40;
    static final int UNSTABLE_COLLAPSE_TICKS = 120;
    static final float VOLCANIC_HEAT_DAMAGE = 2.0F;

    /**
     * Entries stay until serverTick removes them for players who are offline, creative, spectator,
     * dead or off the Mars surface.
     */
    private static final Map<UUID, ExposureState> EXPOSURE_STATES = new HashMap<>();

    private MarsPoiHazardController() {
    }

    public static void serverTick(MinecraftServer server) {
        Set<UUID> activePlayers = new HashSet<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            activePlayers.add(player.getUUID());
        }
        // Drops state for players who are no longer online, so the map does not keep entries for
        // departed UUIDs.
        EXPOSURE_STATES.keySet().removeIf(playerId -> !activePlayers.contains(playerId));

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.isCreative() || player.isSpectator() || !player.isAlive()) {
                EXPOSURE_STATES.remove(player.getUUID());
                continue;
            }

            if (!player.level().dimension().equals(MarsDimensions.SURFACE)) {
                EXPOSURE_STATES.remove(player.getUUID());
                continue;
            }

            tickPlayer(player);
        }
    }

    static ExposureState tickExposureForTest(
        UUID playerId,
        MarsPoiHazards.HazardSummary summary,
        long gameTick,
        ExposureState previous
    ) {
        return nextExposureState(playerId, summary, gameTick, previous);
    }

    static ExposureState tickPlayerForTest(ServerPlayer player) {
        tickPlayer(player);
        return EXPOSURE_STATES.getOrDefault(player.getUUID(), ExposureState.EMPTY);
    }

    static void clearExposureForTest(UUID playerId) {
        EXPOSURE_STATES.remove(playerId);
    }

    private static void tickPlayer(ServerPlayer player) {
        // Server tick count is the clock for cooldowns and intervals.
        long gameTick = player.level().getServer().getTickCount();
        MarsPoiHazards.HazardSummary summary = MarsPoiHazards.evaluate(player.level(), player.blockPosition());
        ExposureState previous = EXPOSURE_STATES.getOrDefault(player.getUUID(), ExposureState.EMPTY);
        ExposureState next = nextExposureState(player.getUUID(), summary, gameTick, previous);
        EXPOSURE_STATES.put(player.getUUID(), next);

        maybeWarn(player, summary, previous, gameTick);
        maybeDamage(player, summary, previous, gameTick);
        maybeCollapseFloor(player, summary, previous, next);
    }

    private static ExposureState nextExposureState(
        UUID playerId,
        MarsPoiHazards.HazardSummary summary,
        long gameTick,
        ExposureState previous
    ) {
        // The key "placementId/poiId" identifies which POI's unstable floor the player is on; an
        // empty string means none.
        String unstablePoiId = summary.unstableFloor()
            .map(nearby -> nearby.record().placementId() + "/" + nearby.record().poiId())
            .orElse("");
        int unstableTicks = 0;
        if (!unstablePoiId.isEmpty()) {
            // The counter grows only while the player stays on the same POI: moving to another POI
            // restarts it at 1, and leaving unstable floor resets it to 0.
            unstableTicks = unstablePoiId.equals(previous.unstablePoiId()) ? previous.unstableTicks() + 1 : 1;
        }

        // Timestamps carry over unchanged here; maybeWarn and maybeDamage update them afterwards
        // on the entry just stored.
        return new ExposureState(
            unstablePoiId,
            unstableTicks,
            previous.lastWarningTick(),
            previous.lastDamagedTick()
        );
    }

    private static void maybeWarn(
        ServerPlayer player,
        MarsPoiHazards.HazardSummary summary,
        ExposureState previous,
        long gameTick
    ) {
        if (summary.nearestWarning().isEmpty()) {
            return;
        }
        // EMPTY's negative timestamps let the first check pass straight away: at tick 0, 0 -
        // (-100) = 100, which is not below 100.
        if (gameTick - previous.lastWarningTick() < WARNING_COOLDOWN_TICKS) {
            return;
        }

        MarsPoiHazards.NearbyHazard nearby = summary.nearestWarning().orElseThrow();
        player.sendOverlayMessage(Component.translatable(warningKey(nearby)));
        MarsPresentationFeedback.hazardWarning(player);
        // The entry was just stored in tickPlayer, so computeIfPresent updates it rather than
        // skipping.
        EXPOSURE_STATES.computeIfPresent(player.getUUID(), (id, state) -> state.withLastWarningTick(gameTick));
    }

    private static void maybeDamage(
        ServerPlayer player,
        MarsPoiHazards.HazardSummary summary,
        ExposureState previous,
        long gameTick
    ) {
        if (summary.volcanicDanger().isEmpty()) {
            return;
        }
        if (gameTick - previous.lastDamagedTick() < DAMAGE_INTERVAL_TICKS) {
            return;
        }

        player.hurtServer(player.level(), player.damageSources().hotFloor(), VOLCANIC_HEAT_DAMAGE);
        EXPOSURE_STATES.computeIfPresent(player.getUUID(), (id, state) -> state.withLastDamagedTick(gameTick));
    }

    private static void maybeCollapseFloor(
        ServerPlayer player,
        MarsPoiHazards.HazardSummary summary,
        ExposureState previous,
        ExposureState next
    ) {
        if (summary.unstableFloor().isEmpty()) {
            return;
        }
        // Fires on the 120th consecutive tick on the same POI (previous 119, next 120), and checks
        // again on every later tick while the counter keeps rising.
        if (previous.unstableTicks() >= UNSTABLE_COLLAPSE_TICKS - 1
            && next.unstableTicks() >= UNSTABLE_COLLAPSE_TICKS) {
            collapseFloor(player.level(), player.blockPosition().below());
        }
    }

    /**
     * floorPos is the block under the player's feet; the block beneath it is cleared first, so the
     * gravel is placed over air.
     */
    private static void collapseFloor(ServerLevel level, BlockPos floorPos) {
        BlockState floor = level.getBlockState(floorPos);
        BlockPos supportPos = floorPos.below();
        // Only the four Mars terrain blocks collapse. On later ticks the floor is already gravel,
        // which is not on the list, so nothing more changes.
        if (!isCollapsibleTerrain(floor)) {
            return;
        }

        level.setBlock(supportPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
        level.setBlock(floorPos, Blocks.GRAVEL.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
    }

    private static boolean isCollapsibleTerrain(BlockState state) {
        return state.is(PelnevioTerrainBlocks.REGOLITH.get())
            || state.is(PelnevioTerrainBlocks.STONE.get())
            || state.is(PelnevioTerrainBlocks.BASALT.get())
            || state.is(PelnevioTerrainBlocks.IRON_OXIDE.get());
    }

    /**
     * The switch covers every hazard type; NONE falls back to a generic "detected" key.
     */
    private static String warningKey(MarsPoiHazards.NearbyHazard nearby) {
        return switch (nearby.hazard().type()) {
            case UNSTABLE_FLOOR -> "message.pelnevio.poi.hazard.unstable_floor";
            case VOLCANIC_HEAT -> "message.pelnevio.poi.hazard.volcanic_heat";
            case DUSTY_SEDIMENT -> "message.pelnevio.poi.hazard.dusty_sediment";
            case COLD_BASIN_DUST -> "message.pelnevio.poi.hazard.cold_basin_dust";
            case NONE -> "message.pelnevio.poi.hazard.detected";
        };
    }

    record ExposureState(
        String unstablePoiId,
        int unstableTicks,
        long lastWarningTick,
        long lastDamagedTick
    ) {
        /**
         * Starts with no unstable POI and timestamps one full cooldown and interval in the past.
         */
        static final ExposureState EMPTY = new ExposureState("", 0, -WARNING_COOLDOWN_TICKS, -DAMAGE_INTERVAL_TICKS);

        ExposureState withLastWarningTick(long gameTick) {
            return new ExposureState(unstablePoiId, unstableTicks, gameTick, lastDamagedTick);
        }

        ExposureState withLastDamagedTick(long gameTick) {
            return new ExposureState(unstablePoiId, unstableTicks, lastWarningTick, gameTick);
        }
    }
}
