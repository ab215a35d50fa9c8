// Stand-in for the game's BlockEntity, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.block.entity;

public abstract class BlockEntity {
}
