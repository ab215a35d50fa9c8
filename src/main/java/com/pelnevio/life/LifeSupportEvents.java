/*
 * Connects server events to the life-support controllers. Each server tick drives
 * LifeSupportController. Block placement and breaking on Mars keep battery records, nearby visuals
 * and solar columns current. Right-clicks on batteries, solar panels and habitat cores are taken
 * over for inspection. Outside Mars these blocks get an inactive visual and an inactive
 * interaction instead.
 */
package com.pelnevio.life;

import com.pelnevio.content.PelnevioStaticBlocks;
import com.pelnevio.environment.MarsEnvironmentRules;
import com.pelnevio.machine.MachineDimensionRules;

import net.minecraft.core.BlockPos;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "pelnevio")
public final class LifeSupportEvents {
    private LifeSupportEvents() {
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        LifeSupportController.serverTick(event.getServer());
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        // Off Mars, a placed solar panel, habitat core or battery is switched to its inactive look
        // and no battery record is made.
        if (!MarsEnvironmentRules.isMars(level)) {
            if (isLifeSupportVisualBlock(event.getPlacedBlock())) {
                MachineDimensionRules.setInactiveVisual(level, event.getPos(), event.getPlacedBlock());
            }
            return;
        }

        if (event.getPlacedBlock().is(PelnevioStaticBlocks.BATTERY.get())) {
            BatteryPowerController.ensureBattery(level, event.getPos());
        }

        if (isLifeSupportVisualBlock(event.getPlacedBlock())) {
            LifeSupportController.refreshLifeSupportVisualsNear(level, event.getPos());
        }

        // Runs for every placed block, not only for life-support blocks.
        LifeSupportController.refreshSolarPanelColumnBelow(level, event.getPos());
    }

    @SubscribeEvent
    public static void onBlockBreak(BreakBlockEvent event) {
        if (event.getLevel() instanceof ServerLevel level) {
            BlockPos pos = event.getPos().immutable();
            BlockState brokenState = event.getState();
            // Position and old state are captured first, and the work is deferred to a task at the
            // current tick count so it runs after the break has been applied.
            level.getServer().schedule(new TickTask(level.getServer().getTickCount(), () -> {
                // Battery records are removed before the Mars check, so a battery broken in any
                // dimension is dropped.
                if (brokenState.is(PelnevioStaticBlocks.BATTERY.get())) {
                    BatteryPowerController.removeBattery(level, pos);
                }

                if (!MarsEnvironmentRules.isMars(level)) {
                    return;
                }

                if (isLifeSupportVisualBlock(brokenState)) {
                    LifeSupportController.refreshLifeSupportVisualsNear(level, pos);
                }
                LifeSupportController.refreshSolarPanelColumnBelow(level, pos);
            }));
        }
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Only batteries, solar panels and habitat cores are intercepted; other blocks keep their
        // normal right-click.
        if (!isInspectableLifeSupportState(event.getLevel().getBlockState(event.getPos()))) {
            return;
        }

        // On the client the level is not a ServerLevel, so nothing is inspected there. The event
        // is still canceled with SUCCESS below, so both sides consume the click.
        if (event.getLevel() instanceof ServerLevel level) {
            if (!MarsEnvironmentRules.isMars(level)) {
                MachineDimensionRules.handleInactiveInteraction(level, event.getPos(), event.getEntity());
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
                return;
            }
            BatteryPowerController.inspect(level, event.getPos(), event.getEntity());
        }
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    static boolean isInspectableLifeSupportState(BlockState state) {
        return state.is(PelnevioStaticBlocks.BATTERY.get())
                || state.is(PelnevioStaticBlocks.SOLAR_PANEL.get())
                || state.is(PelnevioStaticBlocks.HABITAT_CORE.get());
    }

    private static boolean isLifeSupportVisualBlock(BlockState state) {
        return state.is(PelnevioStaticBlocks.SOLAR_PANEL.get())
                || state.is(PelnevioStaticBlocks.HABITAT_CORE.get())
                || state.is(PelnevioStaticBlocks.BATTERY.get());
    }
}
