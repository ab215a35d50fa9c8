// Stand-in for the game's MoverType, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.entity;

public enum MoverType {
    SELF,
    PLAYER,
    PISTON
}
