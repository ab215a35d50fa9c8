// Stand-in for the game's DataProvider, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.data;

public interface DataProvider {
}
