// Stand-in for the game's DataComponents, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.core.component;

public class DataComponents {
}
