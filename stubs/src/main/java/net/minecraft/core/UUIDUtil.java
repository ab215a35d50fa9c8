// Stand-in for the game's UUIDUtil, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.core;

public class UUIDUtil {
}
