// Stand-in for the game's Orientation, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.redstone;

public class Orientation {
}
