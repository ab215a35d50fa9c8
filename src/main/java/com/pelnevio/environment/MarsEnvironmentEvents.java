/*
 * Applies the Mars rules to live gameplay through NeoForge event handlers found by
 * @EventBusSubscriber. Each handler returns early unless the level is Mars, asks
 * MarsEnvironmentRules for a restriction, then cancels or alters the event and sends the player an
 * overlay message. Airlock door clicks are handled the other way round: they are intercepted only
 * off Mars, and both halves are closed. Cleanup runs after every server tick through
 * cleanupAroundPlayers.
 */
package com.pelnevio.environment;

import com.pelnevio.content.PelnevioStaticBlocks;
import com.pelnevio.machine.MachineDimensionRules;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.BonemealEvent;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.block.CropGrowEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

@EventBusSubscriber(modid = "pelnevio")
public final class MarsEnvironmentEvents {
    private MarsEnvironmentEvents() {
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Runs in the Post phase, after the rest of each server tick, so blocks placed during the
        // tick are seen by the cleanup.
        MarsEnvironmentRules.cleanupAroundPlayers(event.getServer());
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !MarsEnvironmentRules.isMars(level)) {
            return;
        }

        MarsEnvironmentRules.restrictionForPlacement(event.getPlacedBlock()).ifPresent(restriction -> {
            event.setCanceled(true);
            // The placing entity may not be a player; the Entity overload of feedback skips the
            // message in that case.
            feedback(event.getEntity(), restriction);
        });
    }

    @SubscribeEvent
    public static void onFluidPlaceBlock(BlockEvent.FluidPlaceBlockEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !MarsEnvironmentRules.isMars(level)) {
            return;
        }

        MarsEnvironmentRules.restrictionForPlacement(event.getNewState()).ifPresent(restriction -> {
            event.setCanceled(true);
            // Besides cancelling, the new state is set back to the original, so the fluid leaves
            // the block as it was.
            event.setNewState(event.getOriginalState());
        });
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        Level level = player.level();
        // The airlock check runs before the client-side check, so the click is cancelled on both
        // client and server; only the server changes blocks.
        if (handleNonMarsAirlock(event, level, player)) {
            return;
        }
        if (level.isClientSide() || !MarsEnvironmentRules.isMars(level)) {
            return;
        }

        // Only the item in the hand that made the click is checked; FAIL together with cancel
        // stops the use.
        MarsEnvironmentRules.restrictionForItemUse(player.getItemInHand(event.getHand())).ifPresent(restriction -> {
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
            feedback(player, restriction);
        });
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        Level level = player.level();
        if (level.isClientSide() || !MarsEnvironmentRules.isMars(level)) {
            return;
        }

        MarsEnvironmentRules.restrictionForItemUse(player.getItemInHand(event.getHand())).ifPresent(restriction -> {
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
            feedback(player, restriction);
        });
    }

    @SubscribeEvent
    public static void onBonemeal(BonemealEvent event) {
        // Every bonemeal event on Mars is cancelled, whatever the item or target block.
        if (event.getLevel().isClientSide() || !MarsEnvironmentRules.isMars(event.getLevel())) {
            return;
        }

        event.setCanceled(true);
        // The event may have no player, in which case it is cancelled without a message.
        if (event.getPlayer() != null) {
            feedback(event.getPlayer(), MarsEnvironmentRestriction.VANILLA_PLANT);
        }
    }

    @SubscribeEvent
    public static void onCropGrow(CropGrowEvent.Pre event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !MarsEnvironmentRules.isMars(level)) {
            return;
        }

        if (MarsEnvironmentRules.restrictionForPlacement(event.getState()).isPresent()) {
            // Growth is stopped only for crops whose state counts as a restricted placement; other
            // crops grow as usual.
            event.setResult(CropGrowEvent.Pre.Result.DO_NOT_GROW);
        }
    }

    @SubscribeEvent
    public static void onCanPlayerSleep(CanPlayerSleepEvent event) {
        ServerPlayer player = event.getEntity();
        if (!MarsEnvironmentRules.isMars(player.level())) {
            return;
        }

        if (!MarsEnvironmentRules.canSleepOnMars(player)) {
            // OTHER_PROBLEM refuses the sleep, and the overlay message gives the reason.
            event.setProblem(Player.BedSleepingProblem.OTHER_PROBLEM);
            feedback(player, MarsEnvironmentRestriction.UNSAFE_SLEEP);
        }
    }

    private static boolean handleNonMarsAirlock(PlayerInteractEvent.RightClickBlock event, Level level, Player player) {
        BlockState clickedState = level.getBlockState(event.getPos());
        // Returns false on Mars or for any other block, so normal item checks go ahead.
        if (!clickedState.is(PelnevioStaticBlocks.AIRLOCK_DOOR.get()) || MarsEnvironmentRules.isMars(level)) {
            return false;
        }

        // SUCCESS consumes the click, so the door is not toggled and the held item is not used
        // either.
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
        if (level instanceof ServerLevel serverLevel) {
            closeAirlockDoor(serverLevel, event.getPos(), clickedState);
            MachineDimensionRules.sendOnlyActiveOnMars(player);
        }
        return true;
    }

    private static void closeAirlockDoor(ServerLevel level, BlockPos clickedPos, BlockState clickedState) {
        // Works out the lower half from the clicked half, the same way AirlockDoorBlock does, so
        // both halves are closed.
        BlockPos lowerPos = clickedState.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER ? clickedPos : clickedPos.below();
        closeAirlockHalf(level, lowerPos);
        closeAirlockHalf(level, lowerPos.above());
    }

    private static void closeAirlockHalf(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (state.is(PelnevioStaticBlocks.AIRLOCK_DOOR.get()) && state.getValue(DoorBlock.OPEN)) {
            // Flag 3 is the value of Block.UPDATE_ALL, the flag AirlockDoorBlock uses.
            level.setBlock(pos, state.setValue(DoorBlock.OPEN, false), 3);
        }
    }

    private static void feedback(Entity entity, MarsEnvironmentRestriction restriction) {
        if (entity instanceof Player player) {
            feedback(player, restriction);
        }
    }

    /**
     * The restriction's own key is passed as an argument inside the shared blocked message.
     */
    private static void feedback(Player player, MarsEnvironmentRestriction restriction) {
        player.sendOverlayMessage(Component.translatable(
                "message.pelnevio.environment.blocked",
                Component.translatable(restriction.translationKey())
        ));
    }
}
