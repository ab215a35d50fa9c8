/*
 * A copper-set door that is kept shut in any level where MarsEnvironmentRules.isMars returns
 * false. Player use, setOpen and neighbor updates all check shouldStayClosed first. Off Mars they
 * skip the vanilla door behavior and call closeOutsideMars, which finds the lower half and clears
 * OPEN on both halves on the server only. isOpenForSeal and isClosedForSeal read the OPEN property
 * through AirlockDoorRules for other code.
 */
package com.pelnevio.environment;

import com.pelnevio.machine.MachineDimensionRules;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;

public final class AirlockDoorBlock extends DoorBlock {
    public AirlockDoorBlock(BlockBehaviour.Properties properties) {
        super(BlockSetType.COPPER, properties);
    }

    /**
     * Returns false for a state of any other block, so callers can pass any state without checking
     * its type first.
     */
    public boolean isOpenForSeal(BlockState state) {
        return state.is(this) && AirlockDoorRules.openForSeal(state.getValue(OPEN));
    }

    public boolean isClosedForSeal(BlockState state) {
        return state.is(this) && AirlockDoorRules.closedForSeal(state.getValue(OPEN));
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            BlockHitResult hitResult
    ) {
        // On the client, closeOutsideMars returns at once, so returning SUCCESS here only stops
        // the vanilla toggle; the server does the actual closing and sends the message.
        if (shouldStayClosed(level)) {
            closeOutsideMars(level, pos, state);
            if (!level.isClientSide()) {
                MachineDimensionRules.sendOnlyActiveOnMars(player);
            }
            return InteractionResult.SUCCESS;
        }
        return super.useWithoutItem(state, level, pos, player, hitResult);
    }

    @Override
    public void setOpen(@Nullable Entity entity, Level level, BlockState state, BlockPos pos, boolean open) {
        if (shouldStayClosed(level)) {
            closeOutsideMars(level, pos, state);
            // A message is sent only when opening was requested by a player; a null entity, or a
            // close request, just gets the door closed silently.
            if (open && entity instanceof Player player && !level.isClientSide()) {
                MachineDimensionRules.sendOnlyActiveOnMars(player);
            }
            return;
        }
        super.setOpen(entity, level, state, pos, open);
    }

    @Override
    protected void neighborChanged(
            BlockState state,
            Level level,
            BlockPos pos,
            Block neighborBlock,
            @Nullable Orientation orientation,
            boolean movedByPiston
    ) {
        // Off Mars, redstone or other neighbor updates never reach the vanilla handler, so
        // powering the door cannot open it and an already open door is shut.
        if (shouldStayClosed(level)) {
            closeOutsideMars(level, pos, state);
            return;
        }
        super.neighborChanged(state, level, pos, neighborBlock, orientation, movedByPiston);
    }

    private static boolean shouldStayClosed(Level level) {
        return !MarsEnvironmentRules.isMars(level);
    }

    private void closeOutsideMars(Level level, BlockPos pos, BlockState state) {
        // The state.is(this) check keeps HALF from being read on a state that is not this door.
        if (level.isClientSide() || !state.is(this)) {
            return;
        }

        // Clicking the upper half at y=5 gives a lower position of y=4, so both y=4 and y=5 are
        // closed no matter which half was hit.
        BlockPos lowerPos = state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos : pos.below();
        closeHalf(level, lowerPos);
        closeHalf(level, lowerPos.above());
    }

    private void closeHalf(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Skips a half that is not this door or is already closed, so a broken door or a closed
        // one gets no block update.
        if (state.is(this) && state.getValue(OPEN)) {
            level.setBlock(pos, state.setValue(OPEN, false), Block.UPDATE_ALL);
        }
    }
}
