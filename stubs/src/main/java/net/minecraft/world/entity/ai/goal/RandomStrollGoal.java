// Stand-in for the game's RandomStrollGoal, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

/** Inert (canUse is false): the stand-in has none of the game's wandering, looking or swimming. */
public class RandomStrollGoal extends Goal {
    private final Mob mob;
    private final double speedModifier;

    public RandomStrollGoal(Mob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
    }

    @Override
    public boolean canUse() {
        return false;
    }
}
