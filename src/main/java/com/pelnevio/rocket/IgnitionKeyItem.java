/*
 * Starts a rocket launch countdown when the key is used on a block. The server asks
 * RocketLaunchController to begin a countdown at the clicked position and shows any refusal reason
 * to the player as a warning. The client side only reports success, so every decision is made on
 * the server.
 */
package com.pelnevio.rocket;

import com.pelnevio.presentation.MarsPresentationFeedback;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public final class IgnitionKeyItem extends Item {
    public IgnitionKeyItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        if (player == null) {
            return InteractionResult.PASS;
        }
        // The client returns SUCCESS without acting, so the use animation plays while the real
        // work happens on the server's call.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        if (!(level instanceof ServerLevel serverLevel)) {
            message(player, Component.translatable("message.pelnevio.rocket.launch.server_unavailable"));
            return InteractionResult.FAIL;
        }

        RocketLaunchController.LaunchResult result = RocketLaunchController.startCountdown(
                serverLevel,
                context.getClickedPos(),
                player
        );
        // A started countdown sends no message from here; only a refusal is reported, using the
        // component carried by the result.
        if (!result.success()) {
            message(player, result.component());
        }
        return result.success() ? InteractionResult.SUCCESS : InteractionResult.FAIL;
    }

    private static void message(Player player, Component message) {
        // Server players get the WARNING status cue through MarsPresentationFeedback, and any
        // other Player type falls back to a plain overlay message.
        if (player instanceof ServerPlayer serverPlayer) {
            MarsPresentationFeedback.status(serverPlayer, message, MarsPresentationFeedback.StatusCue.WARNING);
        } else {
            player.sendOverlayMessage(message);
        }
    }
}
