// Stand-in for the game's ServerPlayer, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
}
