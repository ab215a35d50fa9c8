// Stand-in for the NeoForge's DeferredBlock, not the real one: only what Pelnevio calls, with plain behaviour.
package net.neoforged.neoforge.registries;

import net.minecraft.world.level.block.Block;

public class DeferredBlock<T extends Block> extends DeferredHolder<Block, T> {
}
