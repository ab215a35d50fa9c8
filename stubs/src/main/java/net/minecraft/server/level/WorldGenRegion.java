// Stand-in for the game's WorldGenRegion, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.server.level;

import net.minecraft.world.level.LevelReader;

public class WorldGenRegion implements LevelReader {
}
