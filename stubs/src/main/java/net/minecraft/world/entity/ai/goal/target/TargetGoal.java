// Stand-in for the game's TargetGoal, not the real one: what its target goals share, the mob and the target it set.
package net.minecraft.world.entity.ai.goal.target;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

/** Starting makes the chosen target the mob's; stopping clears it, if it is still the one this goal set. */
public abstract class TargetGoal extends Goal {
    protected final Mob mob;
    @Nullable
    protected LivingEntity target;

    protected TargetGoal(Mob mob) {
        this.mob = mob;
    }

    @Override
    public void start() {
        mob.setTarget(target);
    }

    @Override
    public void stop() {
        if (mob.getTarget() == target) {
            mob.setTarget(null);
        }
        target = null;
    }
}
