// Stand-in for the game's TestEnvironmentDefinition, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.gametest.framework;

import net.minecraft.world.level.saveddata.SavedDataType;

public interface TestEnvironmentDefinition<SavedDataType> {
}
