/*
 * Block whose state has a status colour and a fill level from 0 to 4, defaulting to RED at level
 * 0. visualLightLevel maps a status, or a state, to a light value. A state without the status
 * property is treated as RED.
 */
package com.pelnevio.machine;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public final class BatteryBlock extends Block {
    public static final EnumProperty<BatteryStatus> STATUS = EnumProperty.create("status", BatteryStatus.class);
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 0, 4);

    public BatteryBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(STATUS, BatteryStatus.RED)
                .setValue(LEVEL, 0));
    }

    /**
     * States of other blocks that lack STATUS fall back to RED and get 2.
     */
    public static int visualLightLevel(BlockState state) {
        BatteryStatus status = state.hasProperty(STATUS) ? state.getValue(STATUS) : BatteryStatus.RED;
        return visualLightLevel(status);
    }

    /**
     * NEUTRAL shares RED's value of 2, and brightness rises through YELLOW 4 and BLUE 5 to GREEN
     * 7.
     */
    public static int visualLightLevel(BatteryStatus status) {
        return switch (status) {
            case RED, NEUTRAL -> 2;
            case YELLOW -> 4;
            case BLUE -> 5;
            case GREEN -> 7;
        };
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(STATUS, LEVEL);
    }
}
