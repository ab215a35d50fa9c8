// Stand-in for the game's Mth, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.util;

public class Mth {
}
