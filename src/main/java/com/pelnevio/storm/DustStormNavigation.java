/*
 * Builds the storm HUD text from the power state in the life-support context, plus the horizontal
 * distance and compass direction to the nearest tracked route beacon. hudMessage first discovers
 * beacons near the player, so hudText's nearest-beacon lookup can include one the player has just
 * reached.
 */
package com.pelnevio.storm;

import com.pelnevio.life.LifeSupportContext;
import com.pelnevio.poi.MarsRouteBeaconTracker;
import com.pelnevio.state.RouteBeaconRecord;

import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class DustStormNavigation {
    /**
     * Shown once by DustStormEffectsController when a tracked player's storm ends.
     */
    static final String CLEARING_MESSAGE = "Dust Storm clearing | solar restored";

    /**
     * An offset of 3 or less on an axis counts as no offset on that axis.
     */
    private static final int NEARBY_AXIS_THRESHOLD = 3;

    private DustStormNavigation() {
    }

    public static Component hudMessage(ServerPlayer player, LifeSupportContext context) {
        return hudMessage(player, context, true);
    }

    static Component hudMessage(ServerPlayer player, LifeSupportContext context, boolean requireMarsDimension) {
        Objects.requireNonNull(player, "player");
        Objects.requireNonNull(context, "context");
        MarsRouteBeaconTracker.discoverBeaconsNearPlayer(player, requireMarsDimension);
        return Component.literal(hudText(player.level(), player.blockPosition(), context));
    }

    static String hudText(ServerLevel level, BlockPos origin, LifeSupportContext context) {
        Objects.requireNonNull(level, "level");
        Objects.requireNonNull(origin, "origin");
        Objects.requireNonNull(context, "context");

        Optional<RouteBeaconRecord> nearestBeacon = MarsRouteBeaconTracker.nearestBeacon(level, origin);
        String power = powerSegment(context);
        if (nearestBeacon.isEmpty()) {
            return "Dust Storm: " + power + " | no route beacon tracked";
        }

        BlockPos beacon = nearestBeacon.orElseThrow().position();
        int dx = beacon.getX() - origin.getX();
        int dz = beacon.getZ() - origin.getZ();
        // Example: origin (0, 64, 0) and beacon (30, 70, -30) give dx 30, dz -30 and a distance of
        // 42.43, so the text reads "beacon 42 blocks north-east".
        return "Dust Storm: " + power
            + " | beacon " + Math.round(horizontalDistance(origin, beacon))
            + " blocks " + directionLabel(dx, dz);
    }

    static String powerSegment(LifeSupportContext context) {
        // Battery is checked first, so a detail powered by both reads "battery power"; with no
        // coverage detail the text is "solar offline".
        if (context.coverageDetail().map(detail -> detail.poweredByBattery()).orElse(false)) {
            return "battery power";
        }
        if (context.coverageDetail().map(detail -> detail.poweredBySolar()).orElse(false)) {
            return "solar blocked";
        }
        return "solar offline";
    }

    static String directionLabel(int dx, int dz) {
        // Negative z is north and positive x is east; dx 2 with dz -3 gives "nearby", since
        // neither passes 3.
        String northSouth = dz < -NEARBY_AXIS_THRESHOLD ? "north" : dz > NEARBY_AXIS_THRESHOLD ? "south" : "";
        String eastWest = dx > NEARBY_AXIS_THRESHOLD ? "east" : dx < -NEARBY_AXIS_THRESHOLD ? "west" : "";
        if (!northSouth.isEmpty() && !eastWest.isEmpty()) {
            return northSouth + "-" + eastWest;
        }
        if (!northSouth.isEmpty()) {
            return northSouth;
        }
        return eastWest.isEmpty() ? "nearby" : eastWest;
    }

    private static double horizontalDistance(BlockPos first, BlockPos second) {
        // Height is ignored, unlike the 3D strobe range.
        return Math.hypot((double) first.getX() - second.getX(), (double) first.getZ() - second.getZ());
    }
}
