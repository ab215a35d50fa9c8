// Stand-in for the game's HasCustomInventoryScreen, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.entity;

import net.minecraft.world.entity.player.Player;

public interface HasCustomInventoryScreen {
    void openCustomInventoryScreen(Player player);
}
