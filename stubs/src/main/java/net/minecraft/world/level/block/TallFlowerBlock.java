// Stand-in for the game's TallFlowerBlock, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.block;

public class TallFlowerBlock {
}
