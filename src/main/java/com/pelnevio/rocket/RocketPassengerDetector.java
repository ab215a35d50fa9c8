/*
 * Finds the players standing in the cabin around a Launch Core and records what is needed to
 * return them later. capture keeps players whose exact position lies inside a box and whose block
 * position passes isCabinBlock. Each match becomes a PassengerReturnSnapshot with name, dimension,
 * block position, offset from the core, and the respawn point they had before leaving.
 */
package com.pelnevio.rocket;

import com.pelnevio.state.PassengerReturnSnapshot;
import com.pelnevio.state.PlayerRespawnSnapshot;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

public final class RocketPassengerDetector {
    /**
     * A radius of 2 gives a 5x5 block footprint centred on the core column.
     */
    public static final int CABIN_RADIUS = 2;

    private RocketPassengerDetector() {
    }

    public static List<PassengerReturnSnapshot> capture(ServerLevel level, BlockPos corePos) {
        AABB bounds = cabinBounds(corePos);
        // A player must pass both tests: the box checks the exact position, and isCabinBlock
        // checks the floored block position.
        return level.players().stream()
                .filter(player -> bounds.contains(player.position()))
                .filter(player -> isCabinBlock(corePos, player.blockPosition()))
                .map(player -> snapshot(level, corePos, player))
                .toList();
    }

    static boolean isCabinBlock(BlockPos corePos, BlockPos passengerPos) {
        int yOffset = passengerPos.getY() - corePos.getY();
        // Example: with the core at (10,64,10), block (12,65,8) passes, but (13,64,10) fails on X
        // and (10,66,10) fails on Y.
        return yOffset >= 0
                && yOffset <= 1
                && Math.abs(passengerPos.getX() - corePos.getX()) <= CABIN_RADIUS
                && Math.abs(passengerPos.getZ() - corePos.getZ()) <= CABIN_RADIUS;
    }

    /**
     * Passenger minus core, e.g. (12,65,8) relative to (10,64,10) gives (2,1,-2).
     */
    static BlockPos cabinOffset(BlockPos corePos, BlockPos passengerPos) {
        return new BlockPos(
                passengerPos.getX() - corePos.getX(),
                passengerPos.getY() - corePos.getY(),
                passengerPos.getZ() - corePos.getZ()
        );
    }

    private static AABB cabinBounds(BlockPos corePos) {
        // The +1.0 maximums cover the far block columns whole, since AABB.contains excludes its
        // maximum edges. The Y span of two blocks matches block offsets 0 and 1.
        return new AABB(
                corePos.getX() - CABIN_RADIUS,
                corePos.getY(),
                corePos.getZ() - CABIN_RADIUS,
                corePos.getX() + CABIN_RADIUS + 1.0,
                corePos.getY() + 2.0,
                corePos.getZ() + CABIN_RADIUS + 1.0
        );
    }

    private static PassengerReturnSnapshot snapshot(ServerLevel level, BlockPos corePos, ServerPlayer player) {
        BlockPos passengerPos = player.blockPosition();
        return new PassengerReturnSnapshot(
                player.getUUID(),
                Optional.of(player.getName().getString()),
                level.dimension(),
                passengerPos,
                cabinOffset(corePos, passengerPos),
                Optional.of(preMarsRespawn(player))
        );
    }

    private static PlayerRespawnSnapshot preMarsRespawn(ServerPlayer player) {
        ServerPlayer.RespawnConfig config = player.getRespawnConfig();
        // A null config is recorded explicitly as "no respawn point", so the snapshot always
        // contains a respawn entry.
        if (config == null) {
            return PlayerRespawnSnapshot.noRespawnPoint();
        }
        return PlayerRespawnSnapshot.respawnPoint(
                config.respawnData().dimension(),
                config.respawnData().pos(),
                config.respawnData().yaw(),
                config.respawnData().pitch(),
                config.forced()
        );
    }
}
