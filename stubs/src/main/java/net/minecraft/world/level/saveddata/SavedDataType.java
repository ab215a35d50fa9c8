// Stand-in for the game's SavedDataType, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.saveddata;

public class SavedDataType<T extends SavedData> {
}
