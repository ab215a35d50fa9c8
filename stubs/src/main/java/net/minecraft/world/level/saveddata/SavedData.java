// Stand-in for the game's SavedData, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.saveddata;

public abstract class SavedData {
}
