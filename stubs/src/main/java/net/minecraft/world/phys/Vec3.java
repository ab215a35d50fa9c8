// Stand-in for the game's Vec3, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.phys;

public class Vec3 {
}
