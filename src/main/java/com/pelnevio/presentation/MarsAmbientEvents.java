/*
 * Connects game events to MarsAmbientEffects. The post-phase server tick drives the periodic
 * refresh. Login, respawn and dimension change refresh the player at once instead of waiting for
 * the next 40-tick boundary. Logout drops the player's tracking entry.
 */
package com.pelnevio.presentation;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * The annotation subscribes these static handlers for the mod id pelnevio, so no manual
 * registration is needed.
 */
@EventBusSubscriber(modid = "pelnevio")
public final class MarsAmbientEvents {
    private MarsAmbientEvents() {
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MarsAmbientEffects.serverTick(event.getServer());
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        refresh(event.getEntity());
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        refresh(event.getEntity());
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        refresh(event.getEntity());
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // The instanceof check means only server-side players reach MarsAmbientEffects; other
        // player instances are ignored.
        if (event.getEntity() instanceof ServerPlayer player) {
            MarsAmbientEffects.forgetPlayer(player);
        }
    }

    private static void refresh(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            MarsAmbientEffects.refreshPlayer(serverPlayer);
        }
    }
}
