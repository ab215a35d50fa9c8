// Stand-in for the game's Orientation, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.redstone;

import net.minecraft.core.Direction;

/** The direction a neighbour update travelled; the stand-in passes it through or passes null. */
public record Orientation(Direction front, Direction up) {
}
