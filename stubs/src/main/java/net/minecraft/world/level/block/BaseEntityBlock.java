// Stand-in for the game's BaseEntityBlock, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.block;

public abstract class BaseEntityBlock extends Block {
}
