// Stand-in for the game's ItemStack, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.item;

public class ItemStack {
}
