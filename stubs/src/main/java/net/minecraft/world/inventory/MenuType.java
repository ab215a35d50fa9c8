// Stand-in for the game's MenuType, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.inventory;

public class MenuType<T extends AbstractContainerMenu> {
}
