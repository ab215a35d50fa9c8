/*
 * Deploys a Mars rover entity on top of the block a player uses the kit on. The normal use path
 * and a test entry point run the same deploy sequence. It checks the player, the side, the
 * dimension, a sturdy support face and clear space from the validator. It then creates, positions,
 * charges and spawns the rover. Every outcome sends the player an overlay message with a sound
 * cue, and one kit is consumed only after the rover is in the world.
 */
package com.pelnevio.rover;

import com.pelnevio.environment.MarsEnvironmentRules;
import com.pelnevio.presentation.MarsPresentationFeedback;
import com.pelnevio.registry.PelnevioRegistries;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public final class RoverKitItem extends Item {
    /**
     * A single validator is shared by all kit items and by every deploy call.
     */
    private static final RoverDeploymentValidator VALIDATOR = new RoverDeploymentValidator();

    public RoverKitItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return deploy(context, true);
    }

    /**
     * Package-private entry that runs the same sequence without requiring the Mars dimension; the
     * level must still be a server level.
     */
    InteractionResult deployForTest(UseOnContext context) {
        return deploy(context, false);
    }

    private InteractionResult deploy(UseOnContext context, boolean requireMarsDimension) {
        var level = context.getLevel();
        var player = context.getPlayer();
        if (player == null) {
            return InteractionResult.PASS;
        }
        // Clients report success without acting, and the server side performs the placement.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // && binds tighter than ||, so this fails for any non-server level, and for a server level
        // only when the Mars check is requested and not met.
        if (!(level instanceof ServerLevel serverLevel) || requireMarsDimension && !MarsEnvironmentRules.isMars(serverLevel)) {
            sendStatus(player, Component.translatable("message.pelnevio.rover.deploy.mars_only"), MarsPresentationFeedback.StatusCue.WARNING);
            return InteractionResult.FAIL;
        }

        BlockPos support = context.getClickedPos();
        boolean supported = level.getBlockState(support).isFaceSturdy(level, support, Direction.UP);
        // The lambda maps each offset the validator asks about to the block at that offset from
        // the clicked block, and reports whether that block is air.
        var validation = VALIDATOR.validate(supported, offset -> level.getBlockState(support.offset(offset.x(), offset.y(), offset.z())).isAir());
        if (!validation.valid()) {
            sendStatus(player, Component.translatable("message.pelnevio.rover.deploy.blocked"), MarsPresentationFeedback.StatusCue.WARNING);
            return InteractionResult.FAIL;
        }

        MarsRover rover = PelnevioRegistries.MARS_ROVER.get().create(serverLevel, EntitySpawnReason.SPAWN_ITEM_USE);
        if (rover == null) {
            sendStatus(player, Component.translatable("message.pelnevio.rover.deploy.failed"), MarsPresentationFeedback.StatusCue.WARNING);
            return InteractionResult.FAIL;
        }
        // Centres the rover horizontally on the support block and stands it on its top face; e.g.
        // support (10, 64, -3) gives (10.5, 65.0, -2.5).
        rover.setInitialPos(support.getX() + 0.5D, support.getY() + 1.0D, support.getZ() + 0.5D);
        rover.setYRot(player.getYRot());
        rover.setCharge(MarsRoverRules.MAX_CHARGE);
        if (!serverLevel.addFreshEntity(rover)) {
            sendStatus(player, Component.translatable("message.pelnevio.rover.deploy.failed"), MarsPresentationFeedback.StatusCue.WARNING);
            return InteractionResult.FAIL;
        }
        // The kit is consumed only after addFreshEntity succeeds, so every failure path leaves it
        // in hand.
        context.getItemInHand().consume(1, player);
        sendStatus(player, Component.translatable("message.pelnevio.rover.deploy.success"), MarsPresentationFeedback.StatusCue.MACHINE, 0.9F);
        return InteractionResult.SUCCESS;
    }

    private static void sendStatus(Player player, Component message, MarsPresentationFeedback.StatusCue cue) {
        sendStatus(player, message, cue, 1.0F);
    }

    /**
     * Server players get the overlay and the sound cue; any other player only gets the overlay
     * message.
     */
    private static void sendStatus(Player player, Component message, MarsPresentationFeedback.StatusCue cue, float pitch) {
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.sendOverlayMessage(message);
            MarsPresentationFeedback.playStatusCue(serverPlayer, cue, 1.0F, pitch);
        } else {
            player.sendOverlayMessage(message);
        }
    }
}
