// Stand-in for the game's Registries, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.core.registries;

public class Registries {
}
