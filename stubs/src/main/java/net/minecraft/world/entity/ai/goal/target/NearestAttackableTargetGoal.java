// Stand-in for the game's NearestAttackableTargetGoal, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;

/**
 * Every randomInterval ticks, looks within the mob's follow range for the nearest living entity of
 * the target class that the selector accepts (never a creative or spectator player) and makes it
 * the mob's target; keeps it while it stays alive and accepted. Sight and reach are not weighed.
 */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    private final Class<T> targetType;
    private final int randomInterval;
    private final boolean mustSee;
    private final boolean mustReach;
    @Nullable
    private final TargetingConditions.Selector selector;
    private int untilSearch;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee,
            boolean mustReach, @Nullable TargetingConditions.Selector selector) {
        super(mob);
        this.targetType = targetType;
        this.randomInterval = randomInterval;
        this.mustSee = mustSee;
        this.mustReach = mustReach;
        this.selector = selector;
    }

    @Override
    public boolean canUse() {
        // Searches on every randomInterval-th call (10 gives calls 1, 11, 21, ...); the game
        // instead searches with a random 1-in-randomInterval chance per call.
        if (untilSearch-- > 0) {
            return false;
        }
        untilSearch = randomInterval - 1;
        double range = mob.getAttributeValue(Attributes.FOLLOW_RANGE);
        target = mob.level().getEntitiesOfClass(targetType, mob.getBoundingBox().inflate(range), this::accepts).stream()
                .min(Comparator.comparingDouble(mob::distanceToSqr))
                .orElse(null);
        return target != null;
    }

    @Override
    public boolean canContinueToUse() {
        return mob.getTarget() == target && accepts(target);
    }

    private boolean accepts(LivingEntity candidate) {
        return candidate != mob && candidate.isAlive() && candidate.level() == mob.level()
                && !(candidate instanceof Player player && (player.isCreative() || player.isSpectator()))
                && (selector == null || selector.test(candidate, (ServerLevel) mob.level()));
    }
}
