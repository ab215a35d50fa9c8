// Stand-in for the game's SlotAccess, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.entity;

import net.minecraft.world.item.ItemStack;

/** Read/write access to one item slot. */
public interface SlotAccess {
    ItemStack get();

    boolean set(ItemStack stack);
}
