/*
 * Water tank block that shows how full its block entity is through a four-step LEVEL state and
 * reports the tank's contents when a player uses it. The block entity calls syncVisualLevel
 * whenever its stored units change or are loaded. That method maps the units to 0–3 through
 * visualLevel and rewrites the block state only on the server and only when the step differs.
 * visualLightLevel derives a light value from that same state. Both use paths, with or without an
 * item in hand, go through inspectTank, which may defer to the dimension rules before sending a
 * status line.
 */
package com.pelnevio.machine;

import com.pelnevio.presentation.MarsPresentationFeedback;
import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

public final class WaterTankBlock extends BaseEntityBlock {
    public static final MapCodec<WaterTankBlock> CODEC = simpleCodec(WaterTankBlock::new);
    /**
     * Range 0..3 matches exactly the values visualLevel can return.
     */
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 0, 3);

    public WaterTankBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(LEVEL, 0));
    }

    @Override
    public MapCodec<WaterTankBlock> codec() {
        return CODEC;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WaterTankBlockEntity(pos, state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LEVEL);
    }

    /**
     * With CAPACITY 100 the thresholds are ceil(75)=75 and ceil(50)=50, so 75..100 gives 3, 50..74
     * gives 2, 1..49 gives 1, and 0 or less gives 0; ceil rounds a fractional threshold up for
     * capacities not divisible by 4.
     */
    public static int visualLevel(int storedUnits) {
        if (storedUnits >= Math.ceil(WaterTankBlockEntity.CAPACITY * 0.75D)) {
            return 3;
        }

        if (storedUnits >= Math.ceil(WaterTankBlockEntity.CAPACITY / 2.0D)) {
            return 2;
        }

        if (storedUnits > 0) {
            return 1;
        }

        return 0;
    }

    public static int visualLightLevel(BlockState state) {
        // Gives 2 only for a full-step (level 3) tank, and 0 for any state without the property.
        return state.hasProperty(LEVEL) && state.getValue(LEVEL) == 3 ? 2 : 0;
    }

    static void syncVisualLevel(Level level, BlockPos pos, int storedUnits) {
        if (level == null || level.isClientSide()) {
            return;
        }

        BlockState state = level.getBlockState(pos);
        // The position may no longer hold this block, so states without LEVEL are left alone.
        if (!state.hasProperty(LEVEL)) {
            return;
        }

        int nextLevel = visualLevel(storedUnits);
        // Setting only on change avoids a block update with neighbour and client notifications on
        // every unit change.
        if (state.getValue(LEVEL) != nextLevel) {
            level.setBlock(pos, state.setValue(LEVEL, nextLevel), Block.UPDATE_ALL);
        }
    }

    @Override
    protected InteractionResult useItemOn(
            ItemStack stack,
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            InteractionHand hand,
            BlockHitResult hitResult
    ) {
        // The held item is ignored; using the tank with any item behaves like an empty hand.
        return inspectTank(level, pos, player);
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            BlockHitResult hitResult
    ) {
        return inspectTank(level, pos, player);
    }

    /**
     * Returns SUCCESS in every case, including on the client or when no tank entity is found, so
     * the interaction is always consumed.
     */
    private static InteractionResult inspectTank(Level level, BlockPos pos, Player player) {
        if (level instanceof ServerLevel serverLevel
                && level.getBlockEntity(pos) instanceof WaterTankBlockEntity tank) {
            // When the dimension rules handle the click, no status message is sent.
            if (MachineDimensionRules.handleInactiveInteraction(serverLevel, pos, player)) {
                return InteractionResult.SUCCESS;
            }

            Component message = Component.translatable(
                    "message.pelnevio.water_tank.status",
                    tank.storedUnits(),
                    tank.capacity()
            );
            // An empty tank gets the WARNING cue; any water gets INFO. Players that are not
            // ServerPlayer get the plain overlay instead.
            if (player instanceof ServerPlayer serverPlayer) {
                MarsPresentationFeedback.status(
                        serverPlayer,
                        message,
                        tank.storedUnits() > 0
                                ? MarsPresentationFeedback.StatusCue.INFO
                                : MarsPresentationFeedback.StatusCue.WARNING
                );
            } else {
                player.sendOverlayMessage(message);
            }
        }

        return InteractionResult.SUCCESS;
    }
}
