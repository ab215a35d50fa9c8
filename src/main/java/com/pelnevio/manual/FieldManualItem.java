package com.pelnevio.manual;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * The Field Manual book. Using it on the client opens the manual screen through
 * FieldManualClientBridge; the server side does nothing but report the use as handled.
 */
public final class FieldManualItem extends Item {
    public FieldManualItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Screens exist only on the client; the server opens nothing.
        if (level.isClientSide()) {
            FieldManualClientBridge.open(player);
        }
        // Returned on both sides, so the use counts as handled whether or not a screen opened.
        return InteractionResult.SUCCESS;
    }
}
