// Stand-in for the game's InteractionHand, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
