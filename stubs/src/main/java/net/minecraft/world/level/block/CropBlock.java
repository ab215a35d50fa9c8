// Stand-in for the game's CropBlock, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.block;

public class CropBlock {
}
