// Stand-in for the game's AbstractContainerMenu, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
}
