/*
 * Connects rocket logic to server events. Each server tick advances RocketLaunchController, and
 * server shutdown clears pending countdowns. Breaks and explosions cannot remove blocks that the
 * controller reports as a protected active rocket body.
 */
package com.pelnevio.rocket;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "pelnevio")
public final class RocketLaunchEvents {
    private RocketLaunchEvents() {
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        RocketLaunchController.serverTick(event.getServer());
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        RocketLaunchController.clearPendingCountdowns(event.getServer());
    }

    @SubscribeEvent
    public static void onBlockBreak(BreakBlockEvent event) {
        // Only server levels are checked; client-side events pass through unchanged.
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (RocketLaunchController.isProtectedActiveRocketBodyBlock(level, event.getPos())) {
            // Cancelling stops the break, and the player is told why through an overlay message.
            event.setCanceled(true);
            event.getPlayer().sendOverlayMessage(Component.translatable("message.pelnevio.rocket.return.protected"));
        }
    }

    @SubscribeEvent
    public static void onExplosionDetonate(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Only protected positions are taken out of the blast list, so the explosion still breaks
        // all other blocks.
        event.getAffectedBlocks().removeIf(pos -> RocketLaunchController.isProtectedActiveRocketBodyBlock(level, pos));
    }
}
