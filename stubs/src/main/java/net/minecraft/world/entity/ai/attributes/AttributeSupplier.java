// Stand-in for the game's AttributeSupplier, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.entity.ai.attributes;

public class AttributeSupplier {
}
