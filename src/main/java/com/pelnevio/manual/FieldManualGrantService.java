/*
 * Gives a player the field manual item once, only while they are in the overworld. shouldGrant
 * checks the dimension and the per-player grant flag held in world state. On a grant, the player
 * is marked first, then the item goes to inventory or is dropped, and a success status is shown.
 * The boolean result reports whether a grant happened.
 */
package com.pelnevio.manual;

import com.pelnevio.content.PelnevioItems;
import com.pelnevio.presentation.MarsPresentationFeedback;
import com.pelnevio.state.PelnevioState;
import com.pelnevio.state.PelnevioWorldState;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class FieldManualGrantService {
    /**
     * The default namespace makes this the vanilla overworld key; dimensions are compared with
     * equals against it.
     */
    static final ResourceKey<Level> OVERWORLD_DIMENSION = ResourceKey.create(
            Registries.DIMENSION,
            Identifier.withDefaultNamespace("overworld")
    );

    private FieldManualGrantService() {
    }

    public static boolean grantIfNeeded(ServerPlayer player) {
        Objects.requireNonNull(player, "player");

        PelnevioWorldState state = PelnevioState.world(player.level());
        if (!shouldGrant(player.level().dimension(), state, player.getUUID())) {
            return false;
        }

        // Marking before giving means the grant is recorded regardless of whether the item fits in
        // the inventory.
        state.markManualGranted(player.getUUID());
        giveOrDrop(player, new ItemStack(PelnevioItems.FIELD_MANUAL.get()));
        MarsPresentationFeedback.status(
                player,
                Component.translatable("message.pelnevio.manual.granted"),
                MarsPresentationFeedback.StatusCue.SUCCESS
        );
        return true;
    }

    /**
     * Pure check on plain values so it can be tested without a player; null arguments throw
     * immediately.
     */
    static boolean shouldGrant(ResourceKey<Level> dimension, PelnevioWorldState state, UUID playerId) {
        Objects.requireNonNull(dimension, "dimension");
        Objects.requireNonNull(state, "state");
        Objects.requireNonNull(playerId, "playerId");

        return OVERWORLD_DIMENSION.equals(dimension) && !state.hasManualGrant(playerId);
    }

    private static void giveOrDrop(ServerPlayer player, ItemStack stack) {
        // When addItem cannot store the whole stack, whatever remains in the stack is dropped near
        // the player.
        if (!player.addItem(stack)) {
            player.drop(stack, false);
        }
    }
}
