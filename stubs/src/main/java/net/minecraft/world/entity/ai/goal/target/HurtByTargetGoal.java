// Stand-in for the game's HurtByTargetGoal, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

/** Stored, never run: the stand-in has no AI. */
public class HurtByTargetGoal extends Goal {
    private final Mob mob;
    private final Class<?>[] toIgnoreDamage;

    public HurtByTargetGoal(Mob mob, Class<?>... toIgnoreDamage) {
        this.mob = mob;
        this.toIgnoreDamage = toIgnoreDamage;
    }

    @Override
    public boolean canUse() {
        return false;
    }
}
