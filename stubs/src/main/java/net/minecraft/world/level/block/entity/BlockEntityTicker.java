// Stand-in for the game's BlockEntityTicker, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.block.entity;

public interface BlockEntityTicker<T extends BlockEntity> {
}
