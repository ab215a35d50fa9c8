// Stand-in for the game's Rotation, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.block;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90
}
