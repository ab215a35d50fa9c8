/*
 * A copper door with an extra LOCKED state that freezes it: while locked, clicks, setOpen calls
 * and neighbor updates leave it unchanged. setLocked writes the flag to both halves, because each
 * half checks only its own state. updateShape copies the partner half's full state onto this half.
 * isClosedForLaunch lets launch code require a shut door.
 */
package com.pelnevio.rocket;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;

public final class RocketDoorBlock extends DoorBlock {
    /**
     * Registered in createBlockStateDefinition and defaulted to false in the constructor.
     */
    public static final BooleanProperty LOCKED = BooleanProperty.create("locked");

    public RocketDoorBlock(BlockBehaviour.Properties properties) {
        super(BlockSetType.COPPER, properties);
        registerDefaultState(defaultBlockState().setValue(LOCKED, false));
    }

    public boolean isLocked(BlockState state) {
        // The hasProperty guard lets states of other blocks be passed in; they read as unlocked.
        return state.hasProperty(LOCKED) && state.getValue(LOCKED);
    }

    public boolean isClosedForLaunch(BlockState state) {
        // Any state that is not this block returns false, so a replaced or missing door never
        // counts as closed.
        return state.is(this) && RocketDoorRules.closedForLaunch(state.getValue(BlockStateProperties.OPEN));
    }

    public void setLocked(Level level, BlockPos pos, BlockState state, boolean locked) {
        // Returns early when the state is not this door or already holds the requested value,
        // which avoids redundant block writes.
        if (!state.is(this) || isLocked(state) == locked) {
            return;
        }
        // Flags 10 are 2 and 8: the change is sent to clients and re-rendered immediately, without
        // the neighbor-notify flag 1.
        level.setBlock(pos, state.setValue(LOCKED, locked), 10);
        BlockPos otherHalfPos = otherHalfPos(pos, state);
        BlockState otherHalfState = level.getBlockState(otherHalfPos);
        // The second write is skipped when the partner position no longer holds this door.
        if (otherHalfState.is(this)) {
            level.setBlock(otherHalfPos, otherHalfState.setValue(LOCKED, locked), 10);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // A locked door consumes the click as SUCCESS but never reaches DoorBlock's toggle.
        if (!RocketDoorRules.canInteract(isLocked(state))) {
            return InteractionResult.SUCCESS;
        }
        return super.useWithoutItem(state, level, pos, player, hitResult);
    }

    @Override
    public void setOpen(@Nullable Entity entity, Level level, BlockState state, BlockPos pos, boolean open) {
        // Stops any caller of setOpen from opening or closing a locked door.
        if (isLocked(state)) {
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
        // Ignoring neighbor changes keeps redstone power from toggling a locked door.
        if (isLocked(state)) {
            return;
        }
        super.neighborChanged(state, level, pos, neighborBlock, orientation, movedByPiston);
    }

    @Override
    protected BlockState updateShape(
            BlockState state,
            LevelReader level,
            ScheduledTickAccess scheduledTickAccess,
            BlockPos pos,
            Direction direction,
            BlockPos neighborPos,
            BlockState neighborState,
            RandomSource random
    ) {
        // Neighbor is this door's other half: mirror its state (keeping our half) or break if it is gone.
        if (direction.getAxis() == Direction.Axis.Y
                && ((state.getValue(HALF) == DoubleBlockHalf.LOWER) == (direction == Direction.UP))) {
            // Example: the lower half hears from above, where the upper half is now LOCKED and
            // OPEN. The lower half becomes LOCKED, OPEN and still LOWER.
            if (neighborState.is(this) && neighborState.getValue(HALF) != state.getValue(HALF)) {
                return neighborState.setValue(HALF, state.getValue(HALF));
            }
            // Any other block in the partner slot, including a door half of the same type, turns
            // this half into air.
            return Blocks.AIR.defaultBlockState();
        }
        // Horizontal neighbors, and vertical ones that are not the partner, use DoorBlock's normal
        // shape rules.
        return super.updateShape(state, level, scheduledTickAccess, pos, direction, neighborPos, neighborState, random);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // super registers the vanilla door properties first, then LOCKED is added next to them.
        super.createBlockStateDefinition(builder);
        builder.add(LOCKED);
    }

    private static BlockPos otherHalfPos(BlockPos pos, BlockState state) {
        // A lower half pairs with the block above it, and an upper half with the block below it.
        return state.getValue(HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
    }
}
