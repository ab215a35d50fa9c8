// Stand-in for the game's BaseTorchBlock, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class BaseTorchBlock extends Block {
    public BaseTorchBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
