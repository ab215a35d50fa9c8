// Stand-in for the game's PathType, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.pathfinder;

/** Kinds of path nodes a mob can be given a pathfinding malus for; nothing paths in the stand-in. */
public enum PathType {
    OPEN, WALKABLE, BLOCKED, WATER, LAVA
}
