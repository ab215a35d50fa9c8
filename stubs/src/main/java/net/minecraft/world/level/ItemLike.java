// Stand-in for the game's ItemLike, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
