// Stand-in for the game's AABB, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.phys;

public class AABB {
}
