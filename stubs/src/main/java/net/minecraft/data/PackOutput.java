// Stand-in for the game's PackOutput, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.data;

public class PackOutput {
}
