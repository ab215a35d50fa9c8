// Stand-in for the game's InteractionResult, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world;

public class InteractionResult {
}
