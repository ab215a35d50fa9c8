// Stand-in for the game's ChestMenu, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.inventory;

public class ChestMenu extends AbstractContainerMenu {
}
