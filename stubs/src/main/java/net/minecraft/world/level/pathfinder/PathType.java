// Stand-in for the game's PathType, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.pathfinder;

public enum PathType {
    ;
}
