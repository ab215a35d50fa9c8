// Stand-in for the game's Blender, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.levelgen.blending;

public class Blender {
}
