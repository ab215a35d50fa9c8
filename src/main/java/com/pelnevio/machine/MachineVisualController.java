/*
 * Periodically refreshes machine block states around each online player. On Mars it asks each
 * water processor, oxygen generator and greenhouse lamp in range to recompute its state; off Mars
 * it forces each recognised machine block in range to its inactive look. Each public entry point
 * has a ForTest twin that skips the dimension check and calls the blocks' test variants, so the
 * same scanning logic runs outside Mars.
 */
package com.pelnevio.machine;

import com.pelnevio.content.PelnevioStaticBlocks;
import com.pelnevio.environment.MarsEnvironmentRules;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class MachineVisualController {
    /**
     * One refresh every 60 server ticks, which is every 3 seconds at the standard 20 ticks per
     * second.
     */
    static final int MACHINE_VISUAL_REFRESH_INTERVAL_TICKS = 60;
    /**
     * Greenhouse lamp scans cover a cube of side 2*22+1 = 45, or 91,125 positions.
     */
    static final int GREENHOUSE_SEAL_VISUAL_REFRESH_RADIUS = 22;

    /**
     * Machine scans cover a 65 by 21 by 65 box (2*32+1 wide, 2*10+1 tall), 88,725 positions per
     * player per refresh.
     */
    private static final int MACHINE_VISUAL_HORIZONTAL_RADIUS = 32;
    private static final int MACHINE_VISUAL_VERTICAL_RADIUS = 10;

    private MachineVisualController() {
    }

    /**
     * The tick count modulo the interval gates the whole pass; players are scanned one by one, so
     * areas shared by nearby players are refreshed more than once.
     */
    public static void serverTick(MinecraftServer server) {
        int serverTick = server.getTickCount();
        if (serverTick % MACHINE_VISUAL_REFRESH_INTERVAL_TICKS != 0) {
            return;
        }

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            refreshMachineVisualsNear(player.level(), player.blockPosition(), serverTick);
        }
    }

    public static void refreshMachineVisualsNear(ServerLevel level, BlockPos center, long gameTick) {
        refreshMachineVisualsNear(level, center, gameTick, true);
    }

    static void refreshMachineVisualsNearForTest(ServerLevel level, BlockPos center, long gameTick) {
        refreshMachineVisualsNear(level, center, gameTick, false);
    }

    /**
     * When the dimension check applies and the level is not Mars, the scan only resets visuals and
     * calls no block logic.
     */
    private static void refreshMachineVisualsNear(
            ServerLevel level,
            BlockPos center,
            long gameTick,
            boolean requireMarsDimension
    ) {
        if (requireMarsDimension && !MarsEnvironmentRules.isMars(level)) {
            refreshInactiveMachineVisualsNear(level, center);
            return;
        }

        for (BlockPos pos : BlockPos.betweenClosed(
                center.getX() - MACHINE_VISUAL_HORIZONTAL_RADIUS,
                center.getY() - MACHINE_VISUAL_VERTICAL_RADIUS,
                center.getZ() - MACHINE_VISUAL_HORIZONTAL_RADIUS,
                center.getX() + MACHINE_VISUAL_HORIZONTAL_RADIUS,
                center.getY() + MACHINE_VISUAL_VERTICAL_RADIUS,
                center.getZ() + MACHINE_VISUAL_HORIZONTAL_RADIUS
        )) {
            // hasChunkAt limits the scan to chunks that are already loaded.
            if (!level.hasChunkAt(pos)) {
                continue;
            }
            refreshMachineVisual(level, pos, gameTick, requireMarsDimension);
        }
    }

    public static void refreshGreenhouseVisualsNear(ServerLevel level, BlockPos center) {
        refreshGreenhouseVisualsNear(level, center, true);
    }

    static void refreshGreenhouseVisualsNearForTest(ServerLevel level, BlockPos center) {
        refreshGreenhouseVisualsNear(level, center, false);
    }

    /**
     * Visits only greenhouse lamps, using a cube with the same vertical reach as horizontal,
     * unlike the flatter machine box.
     */
    private static void refreshGreenhouseVisualsNear(
            ServerLevel level,
            BlockPos center,
            boolean requireMarsDimension
    ) {
        if (requireMarsDimension && !MarsEnvironmentRules.isMars(level)) {
            refreshInactiveMachineVisualsNear(level, center);
            return;
        }

        for (BlockPos pos : BlockPos.betweenClosed(
                center.getX() - GREENHOUSE_SEAL_VISUAL_REFRESH_RADIUS,
                center.getY() - GREENHOUSE_SEAL_VISUAL_REFRESH_RADIUS,
                center.getZ() - GREENHOUSE_SEAL_VISUAL_REFRESH_RADIUS,
                center.getX() + GREENHOUSE_SEAL_VISUAL_REFRESH_RADIUS,
                center.getY() + GREENHOUSE_SEAL_VISUAL_REFRESH_RADIUS,
                center.getZ() + GREENHOUSE_SEAL_VISUAL_REFRESH_RADIUS
        )) {
            if (level.hasChunkAt(pos) && level.getBlockState(pos).is(PelnevioStaticBlocks.GREENHOUSE_LAMP.get())) {
                refreshGreenhouseLamp(level, pos, false, requireMarsDimension);
            }
        }
    }

    public static void refreshMachineVisual(ServerLevel level, BlockPos pos, long gameTick) {
        refreshMachineVisual(level, pos, gameTick, true);
    }

    static void refreshMachineVisualForTest(ServerLevel level, BlockPos pos, long gameTick) {
        refreshMachineVisual(level, pos, gameTick, false);
    }

    /**
     * Dispatches on block type; only water processors, oxygen generators and greenhouse lamps have
     * refresh logic here, so other blocks are left as they are on Mars. The water processor
     * receives ItemStack.EMPTY and false rather than any player input.
     */
    private static void refreshMachineVisual(
            ServerLevel level,
            BlockPos pos,
            long gameTick,
            boolean requireMarsDimension
    ) {
        BlockState state = level.getBlockState(pos);
        // setInactiveVisual runs on whatever state is here; it only alters properties that state
        // has.
        if (requireMarsDimension && !MarsEnvironmentRules.isMars(level)) {
            MachineDimensionRules.setInactiveVisual(level, pos, state);
            return;
        }

        if (state.is(PelnevioStaticBlocks.WATER_PROCESSOR.get())) {
            if (requireMarsDimension) {
                WaterProcessorBlock.process(level, pos, ItemStack.EMPTY, false);
            } else {
                WaterProcessorBlock.processForTest(level, pos, ItemStack.EMPTY, false);
            }
            return;
        }
        if (state.is(PelnevioStaticBlocks.OXYGEN_GENERATOR.get())) {
            if (requireMarsDimension) {
                OxygenGeneratorBlock.refreshStatus(level, pos, gameTick);
            } else {
                OxygenGeneratorBlock.refreshStatusForTest(level, pos, gameTick);
            }
            return;
        }
        if (state.is(PelnevioStaticBlocks.GREENHOUSE_LAMP.get())) {
            refreshGreenhouseLamp(level, pos, false, requireMarsDimension);
        }
    }

    /**
     * Both callers in this class pass advanceGrowth false, so these refreshes never request it.
     */
    private static void refreshGreenhouseLamp(
            ServerLevel level,
            BlockPos pos,
            boolean advanceGrowth,
            boolean requireMarsDimension
    ) {
        if (requireMarsDimension) {
            GreenhouseSupport.refreshLamp(level, pos, advanceGrowth);
        } else {
            GreenhouseSupport.refreshLampForTest(level, pos, advanceGrowth);
        }
    }

    /**
     * Same box as the active scan, but only recognised machine blocks are touched and each is
     * forced to its inactive look.
     */
    private static void refreshInactiveMachineVisualsNear(ServerLevel level, BlockPos center) {
        for (BlockPos pos : BlockPos.betweenClosed(
                center.getX() - MACHINE_VISUAL_HORIZONTAL_RADIUS,
                center.getY() - MACHINE_VISUAL_VERTICAL_RADIUS,
                center.getZ() - MACHINE_VISUAL_HORIZONTAL_RADIUS,
                center.getX() + MACHINE_VISUAL_HORIZONTAL_RADIUS,
                center.getY() + MACHINE_VISUAL_VERTICAL_RADIUS,
                center.getZ() + MACHINE_VISUAL_HORIZONTAL_RADIUS
        )) {
            if (!level.hasChunkAt(pos)) {
                continue;
            }
            BlockState state = level.getBlockState(pos);
            if (isMachineVisualState(state)) {
                MachineDimensionRules.setInactiveVisual(level, pos, state);
            }
        }
    }

    /**
     * The eight block types reset by the off-Mars scan.
     */
    private static boolean isMachineVisualState(BlockState state) {
        return state.is(PelnevioStaticBlocks.WATER_PROCESSOR.get())
                || state.is(PelnevioStaticBlocks.OXYGEN_GENERATOR.get())
                || state.is(PelnevioStaticBlocks.GREENHOUSE_LAMP.get())
                || state.is(PelnevioStaticBlocks.WATER_TANK.get())
                || state.is(PelnevioStaticBlocks.GREENHOUSE_TRAY.get())
                || state.is(PelnevioStaticBlocks.HABITAT_CORE.get())
                || state.is(PelnevioStaticBlocks.SOLAR_PANEL.get())
                || state.is(PelnevioStaticBlocks.BATTERY.get());
    }
}
