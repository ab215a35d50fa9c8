// Stand-in for the game's AttachedStemBlock, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.block;

public class AttachedStemBlock {
}
