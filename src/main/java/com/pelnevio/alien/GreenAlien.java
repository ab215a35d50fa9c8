/*
 * Hostile mob that keeps its distance from players and fires laser projectiles at them. Its goals
 * are swimming, a custom laser attack, wandering and looking around. Its targeting takes revenge
 * first, then picks the nearest visible player within TARGET_RANGE. The inner attack goal counts
 * ticks of clear sight, walks closer or backs off, and counts down a cooldown that depends on
 * distance. When the cooldown hits zero and every condition holds, it calls performRangedAttack.
 * That method spawns the laser from a right-hand offset and records the result in fields that
 * package tests read.
 */
package com.pelnevio.alien;

import com.pelnevio.registry.PelnevioRegistries;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;

public final class GreenAlien extends Monster implements RangedAttackMob {
    public static final double MAX_HEALTH = 18.0;
    public static final double MOVEMENT_SPEED = 0.25;
    public static final double FOLLOW_RANGE = 28.0;
    public static final double TARGET_RANGE = 24.0;
    /**
     * Beyond this distance the goal walks toward the target. At this distance or more the cooldown
     * is at its longest.
     */
    public static final double ATTACK_RADIUS = 22.0;
    /**
     * Inside this distance the alien backs away, and both the goal and performRangedAttack refuse
     * to fire.
     */
    public static final double MIN_ATTACK_RADIUS = 2.5;
    /**
     * The cooldown scales linearly from 45 ticks at distance 0 to 75 ticks at ATTACK_RADIUS or
     * beyond.
     */
    public static final int ATTACK_INTERVAL_MIN_TICKS = 45;
    public static final int ATTACK_INTERVAL_MAX_TICKS = 75;
    /**
     * Number of consecutive ticks the target must be both visible and inside the view cone before
     * the alien stops to shoot or fires.
     */
    public static final int TARGET_SIGHT_TICKS = 2;
    /**
     * This is the full cone angle, so the target must lie within 75 degrees of the look direction.
     */
    public static final double RANGED_FOV_DEGREES = 150.0;

    /**
     * Reset to false at the start of each performRangedAttack and set to true only once a laser
     * has actually joined the level.
     */
    private boolean lastLaserSpawnedForTest;
    @Nullable
    private AlienLaserProjectile lastLaserForTest;

    public GreenAlien(EntityType<? extends GreenAlien> entityType, Level level) {
        super(entityType, level);
        this.xpReward = 5;
        // A negative malus makes water impassable for this mob's pathfinding.
        this.setPathfindingMalus(PathType.WATER, -1.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, MAX_HEALTH)
                .add(Attributes.MOVEMENT_SPEED, MOVEMENT_SPEED)
                .add(Attributes.FOLLOW_RANGE, FOLLOW_RANGE)
                .add(Attributes.ATTACK_DAMAGE, 0.0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // The attack goal claims MOVE and LOOK at priority 1, so the stroll and look goals at 6 to
        // 8 give way whenever it is running.
        this.goalSelector.addGoal(1, new AlienLaserAttackGoal(this));
        this.goalSelector.addGoal(6, new RandomStrollGoal(this, 0.75));
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Limits player targets to 24 blocks, a distance squared of 576, even though FOLLOW_RANGE
        // is 28.
        TargetingConditions.Selector targetSelector = (player, level) -> player.distanceToSqr(this) <= TARGET_RANGE * TARGET_RANGE;
        // Scans for a target with a random interval of 10 and requires sight but not a reachable
        // path.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false, targetSelector));
    }

    @Override
    public void performRangedAttack(LivingEntity target, float velocity) {
        // Clearing these first means any early return below leaves the test state reading as no
        // shot fired.
        this.lastLaserSpawnedForTest = false;
        this.lastLaserForTest = null;

        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }
        // Repeats the goal's minimum range check, so a direct caller also can't fire point-blank.
        if (target.distanceToSqr(this) < MIN_ATTACK_RADIUS * MIN_ATTACK_RADIUS) {
            return;
        }

        Vec3 origin = laserOrigin();
        // Aims from the muzzle point at the target's eyes, not from the alien's own eyes.
        Vec3 toTarget = target.getEyePosition().subtract(origin);
        // Creation can return null, and then no shot is fired.
        AlienLaserProjectile laser = PelnevioRegistries.ALIEN_LASER.get().create(level, EntitySpawnReason.MOB_SUMMONED);
        if (laser == null) {
            return;
        }

        laser.setOwner(this);
        laser.snapTo(origin.x, origin.y, origin.z, this.getYRot(), this.getXRot());
        // The shot flies at SPEED toward the target, with random spread scaled by INACCURACY.
        laser.shoot(toTarget.x, toTarget.y, toTarget.z, AlienLaserProjectile.SPEED, AlienLaserProjectile.INACCURACY);
        // If the level refuses the entity, there is no sound or arm swing and the test fields stay
        // cleared.
        if (!level.addFreshEntity(laser)) {
            return;
        }

        this.lastLaserSpawnedForTest = true;
        this.lastLaserForTest = laser;
        level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.FIREWORK_ROCKET_LAUNCH,
                SoundSource.HOSTILE, AlienLaserProjectile.SHOT_VOLUME, AlienLaserProjectile.SHOT_PITCH);
        this.swing(InteractionHand.MAIN_HAND);
    }

    private Vec3 laserOrigin() {
        Vec3 look = this.getViewVector(1.0F).normalize();
        // Horizontal vector perpendicular to the look direction. Example: facing +z gives (-1, 0,
        // 0), the mob's right-hand side.
        Vec3 rightHand = new Vec3(-look.z, 0.0, look.x).normalize();
        // Example: facing +z, the origin sits 0.35 below eye height, 0.35 toward -x and 0.65
        // forward.
        return this.position()
                .add(0.0, this.getEyeHeight() - 0.35, 0.0)
                .add(rightHand.scale(0.35))
                .add(look.scale(0.65));
    }

    Vec3 laserOriginForTest() {
        return this.laserOrigin();
    }

    boolean lastLaserSpawnedForTest() {
        return this.lastLaserSpawnedForTest;
    }

    @Nullable
    AlienLaserProjectile lastLaserForTest() {
        return this.lastLaserForTest;
    }

    private static final class AlienLaserAttackGoal extends Goal {
        private final GreenAlien alien;
        /**
         * -1 means no cooldown is scheduled. The first tick drops it to -2 and replaces it with a
         * fresh delay, so the alien never fires on the tick it gets a target.
         */
        private int attackTime = -1;
        private int seeTime;

        private AlienLaserAttackGoal(GreenAlien alien) {
            this.alien = alien;
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = this.alien.getTarget();
            // Only a live target is needed to start, and range is handled inside tick.
            return target != null && target.isAlive();
        }

        @Override
        public boolean canContinueToUse() {
            LivingEntity target = this.alien.getTarget();
            // The goal keeps running while a path is still being followed or the target is within
            // 22 blocks. It ends once movement has finished and the target is out of range.
            return target != null
                    && target.isAlive()
                    && (!this.alien.getNavigation().isDone() || target.distanceToSqr(this.alien) <= ATTACK_RADIUS * ATTACK_RADIUS);
        }

        @Override
        public void stop() {
            // Clearing both values means a restarted goal has to see the target again and wait out
            // a new cooldown.
            this.seeTime = 0;
            this.attackTime = -1;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            LivingEntity target = this.alien.getTarget();
            if (target == null) {
                return;
            }

            double distanceSquared = this.alien.distanceToSqr(target);
            boolean hasLineOfSight = this.alien.getSensing().hasLineOfSight(target);
            boolean inFov = this.targetInFov(target);

            // Any tick without both line of sight and the target in the cone resets the count, so
            // it measures unbroken sighting.
            if (hasLineOfSight && inFov) {
                this.seeTime++;
            } else {
                this.seeTime = 0;
            }

            // Too far means walk closer, and too close means head for a point 2.5 blocks straight
            // away from the target. In the band with steady sight it halts to shoot. Otherwise any
            // current path continues.
            if (distanceSquared > ATTACK_RADIUS * ATTACK_RADIUS) {
                this.alien.getNavigation().moveTo(target, 1.0);
            } else if (distanceSquared < MIN_ATTACK_RADIUS * MIN_ATTACK_RADIUS) {
                Vec3 away = this.alien.position().subtract(target.position()).normalize();
                Vec3 retreat = this.alien.position().add(away.scale(MIN_ATTACK_RADIUS));
                this.alien.getNavigation().moveTo(retreat.x, retreat.y, retreat.z, 1.0);
            } else if (this.seeTime >= TARGET_SIGHT_TICKS) {
                this.alien.getNavigation().stop();
            }

            this.alien.getLookControl().setLookAt(target, 80.0F, 60.0F);
            this.attackTime--;

            // The countdown fires only on exactly zero, and a negative value is refilled rather
            // than treated as ready.
            if (this.attackTime != 0) {
                if (this.attackTime < 0) {
                    this.attackTime = this.nextAttackDelay(distanceSquared);
                }
                return;
            }

            // Every condition is checked again at fire time. If one fails the shot is skipped, but
            // the full delay is still rescheduled.
            if (hasLineOfSight && inFov && this.seeTime >= TARGET_SIGHT_TICKS
                    && distanceSquared >= MIN_ATTACK_RADIUS * MIN_ATTACK_RADIUS
                    && distanceSquared <= ATTACK_RADIUS * ATTACK_RADIUS) {
                float distanceFraction = (float) Math.sqrt(distanceSquared) / (float) ATTACK_RADIUS;
                this.alien.performRangedAttack(target, Mth.clamp(distanceFraction, 0.1F, 1.0F));
            }

            this.attackTime = this.nextAttackDelay(distanceSquared);
        }

        private int nextAttackDelay(double distanceSquared) {
            // Example: at 11 blocks the fraction is 0.5, which gives a 60-tick cooldown. At 30
            // blocks the fraction clamps to 1 and gives 75 ticks.
            double fraction = Mth.clamp(Math.sqrt(distanceSquared) / ATTACK_RADIUS, 0.0, 1.0);
            return Mth.floor(Mth.lerp(fraction, ATTACK_INTERVAL_MIN_TICKS, ATTACK_INTERVAL_MAX_TICKS));
        }

        private boolean targetInFov(LivingEntity target) {
            Vec3 look = this.alien.getViewVector(1.0F).normalize();
            Vec3 toTarget = target.getEyePosition().subtract(this.alien.getEyePosition()).normalize();
            // cos(75°) is about 0.259, so a dot product at or above that means the target's eyes
            // are within 75 degrees of the look direction.
            double threshold = Math.cos(Math.toRadians(RANGED_FOV_DEGREES / 2.0));
            return look.dot(toTarget) >= threshold;
        }
    }
}
