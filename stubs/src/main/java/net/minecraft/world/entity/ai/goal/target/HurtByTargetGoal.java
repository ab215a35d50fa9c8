// Stand-in for the game's HurtByTargetGoal, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.entity.ai.goal.target;

import java.util.Arrays;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/** Makes the mob's last attacker (unless of an ignored class) its target, while that attacker lives. */
public class HurtByTargetGoal extends TargetGoal {
    private final Class<?>[] toIgnoreDamage;

    public HurtByTargetGoal(Mob mob, Class<?>... toIgnoreDamage) {
        super(mob);
        this.toIgnoreDamage = toIgnoreDamage;
    }

    @Override
    public boolean canUse() {
        LivingEntity attacker = mob.getLastHurtByMob();
        return attacker != null && attacker != mob.getTarget() && attacker.isAlive()
                && Arrays.stream(toIgnoreDamage).noneMatch(type -> type.isInstance(attacker));
    }

    @Override
    public boolean canContinueToUse() {
        return target != null && mob.getTarget() == target && target.isAlive() && target.level() == mob.level();
    }

    @Override
    public void start() {
        target = mob.getLastHurtByMob();
        super.start();
    }
}
