// Stand-in for the game's FloatGoal, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

/** Inert (canUse is false): the stand-in has none of the game's wandering, looking or swimming. */
public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
    }

    @Override
    public boolean canUse() {
        return false;
    }
}
