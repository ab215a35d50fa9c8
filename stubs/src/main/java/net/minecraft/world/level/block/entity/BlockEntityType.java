// Stand-in for the game's BlockEntityType, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.block.entity;

public class BlockEntityType<T extends BlockEntity> {
}
