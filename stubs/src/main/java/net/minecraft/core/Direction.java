// Stand-in for the game's Direction, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.core;

public enum Direction {
    ;
}
