// Stand-in for the game's ServerLevel, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.server.level;

import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
}
