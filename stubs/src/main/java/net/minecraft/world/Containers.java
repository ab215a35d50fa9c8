// Stand-in for the game's Containers, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world;

public class Containers {
}
