// Stand-in for the game's InterpolationHandler, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.entity;

public class InterpolationHandler {
}
