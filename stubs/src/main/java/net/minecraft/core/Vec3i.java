// Stand-in for the game's Vec3i, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.core;

public class Vec3i {
}
