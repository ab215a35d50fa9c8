/*
 * Connects NeoForge game events to the machine visual refresh: each post server tick hands control
 * to MachineVisualController.serverTick, and placing or breaking a relevant block refreshes the
 * area around it. Block events are acted on only for a ServerLevel, so client-side events do
 * nothing here.
 */
package com.pelnevio.machine;

import com.pelnevio.content.PelnevioStaticBlocks;
import com.pelnevio.environment.MarsEnvironmentRules;

import net.minecraft.core.BlockPos;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "pelnevio")
public final class MachineVisualEvents {
    private MachineVisualEvents() {
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MachineVisualController.serverTick(event.getServer());
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getLevel() instanceof ServerLevel level) {
            refreshVisualsForChangedBlock(
                    level,
                    event.getPos(),
                    event.getPlacedBlock(),
                    level.getServer().getTickCount()
            );
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(BreakBlockEvent event) {
        if (event.getLevel() instanceof ServerLevel level) {
            BlockPos pos = event.getPos().immutable();
            BlockState brokenState = event.getState();
            level.getServer().schedule(new TickTask(level.getServer().getTickCount(),
                    () -> refreshVisualsForChangedBlock(level, pos, brokenState, level.getServer().getTickCount())));
        }
    }

    static void refreshVisualsForChangedBlock(ServerLevel level, BlockPos pos, BlockState changedState, long gameTick) {
        refreshVisualsForChangedBlock(level, pos, changedState, gameTick, true);
    }

    static void refreshVisualsForChangedBlockForTest(ServerLevel level, BlockPos pos, BlockState changedState, long gameTick) {
        refreshVisualsForChangedBlock(level, pos, changedState, gameTick, false);
    }

    /**
     * Off Mars only the changed position itself is reset, not its surroundings. On Mars a machine
     * block triggers the machine box scan and any non-air block triggers the lamp scan, so a
     * machine block runs both.
     */
    private static void refreshVisualsForChangedBlock(
            ServerLevel level,
            BlockPos pos,
            BlockState changedState,
            long gameTick,
            boolean requireMarsDimension
    ) {
        if (requireMarsDimension && !MarsEnvironmentRules.isMars(level)) {
            if (affectsMachineVisuals(changedState)) {
                MachineDimensionRules.setInactiveVisual(level, pos);
            }
            return;
        }

        if (affectsMachineVisuals(changedState)) {
            if (requireMarsDimension) {
                MachineVisualController.refreshMachineVisualsNear(level, pos, gameTick);
            } else {
                MachineVisualController.refreshMachineVisualsNearForTest(level, pos, gameTick);
            }
        }
        if (affectsGreenhouseSeal(changedState)) {
            if (requireMarsDimension) {
                MachineVisualController.refreshGreenhouseVisualsNear(level, pos);
            } else {
                MachineVisualController.refreshGreenhouseVisualsNearForTest(level, pos);
            }
        }
    }

    /**
     * Block types whose placement or removal triggers a machine refresh; besides the controller's
     * eight types this includes habitat panels and airlock doors.
     */
    private static boolean affectsMachineVisuals(BlockState state) {
        return state.is(PelnevioStaticBlocks.WATER_PROCESSOR.get())
                || state.is(PelnevioStaticBlocks.OXYGEN_GENERATOR.get())
                || state.is(PelnevioStaticBlocks.GREENHOUSE_LAMP.get())
                || state.is(PelnevioStaticBlocks.WATER_TANK.get())
                || state.is(PelnevioStaticBlocks.GREENHOUSE_TRAY.get())
                || state.is(PelnevioStaticBlocks.HABITAT_CORE.get())
                || state.is(PelnevioStaticBlocks.SOLAR_PANEL.get())
                || state.is(PelnevioStaticBlocks.BATTERY.get())
                || state.is(PelnevioStaticBlocks.HABITAT_PANEL.get())
                || state.is(PelnevioStaticBlocks.AIRLOCK_DOOR.get());
    }

    /**
     * Any non-air state counts, e.g. placing or breaking dirt starts a lamp scan over the 45-block
     * cube.
     */
    private static boolean affectsGreenhouseSeal(BlockState state) {
        return !state.isAir();
    }
}
