/*
 * Deploys the starter rocket when a kit is used on a block in the Overworld. The server turns the
 * player's facing into a template facing and origin and checks the template's cells against the
 * world. It then clears the offsets reported as clearable and places the structure. Only after
 * placement succeeds is one kit consumed, an ignition key ensured, and the Launch Core registered
 * with RocketLaunchController, followed by prewarming the Mars landing. Every failure shows an
 * overlay message and returns FAIL without consuming the kit.
 */
package com.pelnevio.rocket;

import com.pelnevio.content.PelnevioItems;
import com.pelnevio.presentation.MarsPresentationFeedback;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public final class RocketKitItem extends Item {
    /**
     * Built once for the STARTER template and shared by every use of the item.
     */
    private static final RocketPlacementValidator PLACEMENT_VALIDATOR = new RocketPlacementValidator(RocketTemplate.STARTER);

    public RocketKitItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        Player player = context.getPlayer();
        if (player == null) {
            return InteractionResult.PASS;
        }
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        // The dimension is checked before any geometry or world reads, so use elsewhere fails
        // early.
        if (!level.dimension().equals(Level.OVERWORLD)) {
            message(player, Component.translatable("message.pelnevio.rocket.deploy.overworld_only"));
            return InteractionResult.FAIL;
        }

        Direction templateFacing = RocketPlacementGeometry.templateFacingForPlayer(context.getHorizontalDirection());
        // The origin is derived from the block beside the clicked face, not from the clicked block
        // itself.
        BlockPos origin = placementOrigin(context, templateFacing);
        // The lambda only reads the existing block at origin plus each offset; validation changes
        // nothing in the world.
        RocketPlacementValidator.PlacementResult placement = PLACEMENT_VALIDATOR.validate(
                templateFacing,
                offset -> RocketTemplatePlacer.existingBlock(level, origin, offset)
        );
        if (!placement.valid()) {
            message(player, Component.translatable("message.pelnevio.rocket.deploy.blocked"));
            return InteractionResult.FAIL;
        }

        // Clearing happens before placement. If place then returns false, the kit is kept and the
        // cleanup-failure message is shown.
        RocketTemplatePlacer.clearTrivialBlocks(level, origin, placement.clearableOffsets());
        if (!RocketTemplatePlacer.place(level, origin, templateFacing, placement.requiredBlocks())) {
            message(player, Component.translatable("message.pelnevio.rocket.deploy.failed_cleanup"));
            return InteractionResult.FAIL;
        }

        // Consumption happens only after place has succeeded.
        context.getItemInHand().consume(1, player);
        ensureIgnitionKey(player);
        if (level instanceof ServerLevel serverLevel) {
            MarsPresentationFeedback.rocketDeployed(serverLevel, origin);
            // The core offset is rotated with the same facing as the placed template, so corePos
            // lands on the real Launch Core for any direction.
            RocketStructureTemplate.Cell coreCell = RocketTemplate.STARTER.rotateOffset(RocketTemplate.STARTER.launchCoreOffset(), templateFacing);
            BlockPos corePos = origin.offset(coreCell.x(), coreCell.y(), coreCell.z());
            RocketLaunchController.registerDeployedRocket(
                    serverLevel,
                    corePos,
                    templateFacing,
                    player
            );
            // Prewarming follows registration and uses the same core position and facing.
            RocketLaunchController.prewarmMarsLandingForDeployedRocket(serverLevel, corePos, templateFacing);
        }
        message(player, Component.translatable("message.pelnevio.rocket.deploy.success"));
        return InteractionResult.SUCCESS;
    }

    private static BlockPos placementOrigin(UseOnContext context, Direction templateFacing) {
        // Example: clicking the top face of the block at (0,64,0) gives an anchor of (0,65,0).
        BlockPos accessAnchor = context.getClickedPos().relative(context.getClickedFace());
        return RocketPlacementGeometry.placementOrigin(accessAnchor, templateFacing);
    }

    private static void ensureIgnitionKey(Player player) {
        ItemStack key = new ItemStack(PelnevioItems.IGNITION_KEY.get());
        // If the inventory already holds a matching key, no second one is given.
        if (player.getInventory().contains(key)) {
            return;
        }
        // addItem returns false when the key does not fit; it is then dropped into the world
        // instead of being lost.
        if (!player.addItem(key)) {
            player.drop(key, false);
        }
    }

    private static void message(Player player, Component message) {
        player.sendOverlayMessage(message);
    }
}
