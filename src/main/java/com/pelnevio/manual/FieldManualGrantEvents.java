/*
 * Hooks login, respawn and dimension change so that on each of these events a server player goes
 * through the manual grant check and then has the mod's recipes granted. Whether the manual is
 * actually given is decided entirely by FieldManualGrantService, so these hooks can fire
 * repeatedly.
 */
package com.pelnevio.manual;

import com.pelnevio.recipe.PelnevioRecipeUnlockService;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@EventBusSubscriber(modid = "pelnevio")
public final class FieldManualGrantEvents {
    private FieldManualGrantEvents() {
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        grant(event.getEntity());
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        grant(event.getEntity());
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        grant(event.getEntity());
    }

    private static void grant(Player player) {
        // Client-side player instances are skipped; recipes are granted every time, whatever the
        // manual grant returned.
        if (player instanceof ServerPlayer serverPlayer) {
            FieldManualGrantService.grantIfNeeded(serverPlayer);
            PelnevioRecipeUnlockService.grantPelnevioRecipes(serverPlayer);
        }
    }
}
