// Stand-in for the game's FluidState, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

/** The fluid in a block (source only: the stand-in has no fluid levels). */
public final class FluidState {
    private final Fluid type;

    FluidState(Fluid type) {
        this.type = type;
    }

    public Fluid getType() {
        return type;
    }

    public boolean isEmpty() {
        return type == Fluids.EMPTY;
    }

    public boolean is(TagKey<Fluid> tag) {
        return type.is(tag);
    }
}
