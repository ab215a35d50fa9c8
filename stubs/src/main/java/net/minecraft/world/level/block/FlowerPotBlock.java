// Stand-in for the game's FlowerPotBlock, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/** Only used in instanceof checks by the mod; no vanilla block of this kind exists in the stand-in. */
public abstract class FlowerPotBlock extends Block {
    protected FlowerPotBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
