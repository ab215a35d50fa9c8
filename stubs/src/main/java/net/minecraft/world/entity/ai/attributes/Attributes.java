// Stand-in for the game's Attributes, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
}
