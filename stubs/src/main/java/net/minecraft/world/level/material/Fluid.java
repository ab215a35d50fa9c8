// Stand-in for the game's Fluid, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.material;

import java.util.Set;

import net.minecraft.tags.TagKey;

/** A fluid kind and the fluid tags it belongs to; it does not flow in the stand-in. */
public class Fluid {
    private final Set<TagKey<Fluid>> tags;
    private final FluidState defaultFluidState;

    Fluid(Set<TagKey<Fluid>> tags) {
        this.tags = tags;
        this.defaultFluidState = new FluidState(this);
    }

    public FluidState defaultFluidState() {
        return defaultFluidState;
    }

    public boolean is(TagKey<Fluid> tag) {
        return tags.contains(tag);
    }
}
