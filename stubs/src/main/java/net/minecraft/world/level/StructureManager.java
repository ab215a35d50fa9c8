// Stand-in for the game's StructureManager, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level;

// The stand-in places no structures; generators only receive this as a parameter.
public class StructureManager {
}
