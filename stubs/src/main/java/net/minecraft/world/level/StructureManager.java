// Stand-in for the game's StructureManager, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level;

public class StructureManager {
}
