// Stand-in for the game's BlockItem, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.item;

public class BlockItem extends Item {
}
