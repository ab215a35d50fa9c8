// Stand-in for the game's FluidTags, not the real one: only the tags Pelnevio names.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.material.Fluid;

public final class FluidTags {
    // Same value as a key made from Registries.FLUID, since keys compare by value.
    public static final TagKey<Fluid> WATER = TagKey.create(
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("fluid")), Identifier.withDefaultNamespace("water"));

    private FluidTags() {
    }
}
