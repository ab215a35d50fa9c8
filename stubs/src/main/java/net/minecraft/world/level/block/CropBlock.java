// Stand-in for the game's CropBlock, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** A crop (wheat); it does not grow in the stand-in. */
public class CropBlock extends Block implements BonemealableBlock {
    /**
     * This stub has no age property, unlike the game's crop, whose age runs from 0 to 7.
     */
    public CropBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
