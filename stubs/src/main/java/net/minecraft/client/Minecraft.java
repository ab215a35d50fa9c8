// Stand-in for the game's Minecraft, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.client;

public class Minecraft {
}
