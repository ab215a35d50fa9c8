// Stand-in for the game's MapColor, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.material;

public class MapColor {
}
