/*
 * Connects POI logic to server events. After each server tick it advances the hazard controller.
 * Route beacons placed on the Mars surface are recorded in MarsRouteBeaconTracker with placement
 * feedback, and those broken there are removed from it.
 */
package com.pelnevio.poi;

import com.pelnevio.content.PelnevioStaticBlocks;
import com.pelnevio.presentation.MarsPresentationFeedback;
import com.pelnevio.world.MarsDimensions;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "pelnevio")
public final class MarsPoiEvents {
    private MarsPoiEvents() {
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MarsPoiHazardController.serverTick(event.getServer());
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        // Only route beacons placed in the Mars surface dimension of a server level are tracked.
        if (!(event.getLevel() instanceof ServerLevel level)
                || !level.dimension().equals(MarsDimensions.SURFACE)
                || !event.getPlacedBlock().is(PelnevioStaticBlocks.ROUTE_BEACON.get())) {
            return;
        }
        MarsRouteBeaconTracker.recordBeacon(level, event.getPos(), false);
        // Feedback runs only after the beacon has been recorded.
        MarsPresentationFeedback.routeBeaconPlaced(level, event.getPos());
    }

    @SubscribeEvent
    public static void onBlockBreak(BreakBlockEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !level.dimension().equals(MarsDimensions.SURFACE)
                || !event.getState().is(PelnevioStaticBlocks.ROUTE_BEACON.get())) {
            return;
        }
        // Removal happens straight away in the break handler, without the deferred block check
        // that the meteor handler uses.
        MarsRouteBeaconTracker.removeBeacon(level, event.getPos());
    }
}
