// Stand-in for the game's Item, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
}
