// Stand-in for the game's Identifier, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.resources;

public class Identifier {
}
