/*
 * Block whose state carries an LED status, letting one block class start in any of the four
 * colours, chosen by the constructor argument.
 */
package com.pelnevio.content;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public final class PelnevioLedBlock extends Block {
    public PelnevioLedBlock(BlockBehaviour.Properties properties, PelnevioLedStatus defaultStatus) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any().setValue(PelnevioLedProperties.LED_STATUS, defaultStatus));
    }

    /**
     * Runs inside the super constructor, so LED_STATUS exists before this constructor sets the
     * default.
     */
    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(PelnevioLedProperties.LED_STATUS);
    }
}
