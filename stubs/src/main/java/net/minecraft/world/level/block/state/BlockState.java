// Stand-in for the game's BlockState, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.block.state;

public class BlockState {
}
