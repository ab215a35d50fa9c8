/*
 * A laser shot that ignores gravity and moves in a straight line, covering its velocity each tick.
 * Before each move it ray-tests the path for blocks and entities. On a hit it deals damage, knocks
 * the target back and plays a sound, then removes itself. The registry constructor serves the
 * entity type factory, and the second constructor sets the owner, pose and a fixed-speed velocity.
 * The shooter can't be hit for the first few ticks, and the server removes the shot after a set
 * lifetime.
 */
package com.pelnevio.alien;

import com.pelnevio.registry.PelnevioRegistries;

import javax.annotation.Nullable;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

public final class AlienLaserProjectile extends Projectile {
    public static final float DAMAGE = 3.0F;
    public static final float SPEED = 1.8F;
    public static final float INACCURACY = 4.0F;
    /**
     * While tickCount is 6 or less, canHitEntity skips the owner, so a fresh shot can't strike its
     * shooter.
     */
    public static final int OWNER_LAUNCH_IMMUNITY_TICKS = 6;
    public static final float SHOT_VOLUME = 0.7F;
    public static final float SHOT_PITCH = 1.85F;

    /**
     * The server discards the shot once tickCount passes 80, which at 1.8 blocks per tick is
     * roughly 144 blocks of travel.
     */
    private static final int MAX_LIFETIME_TICKS = 80;
    private static final double KNOCKBACK_STRENGTH = 0.4;

    public AlienLaserProjectile(EntityType<? extends AlienLaserProjectile> entityType, Level level) {
        super(entityType, level);
    }

    public AlienLaserProjectile(Level level, LivingEntity owner, Vec3 origin, Vec3 movement) {
        this(PelnevioRegistries.ALIEN_LASER.get(), level);
        this.setOwner(owner);
        // The shot starts with the owner's yaw and pitch. Each tick then turns it toward its
        // motion.
        this.snapTo(origin.x, origin.y, origin.z, owner.getYRot(), owner.getXRot());
        // Only the direction of movement is kept, and the length is always set to SPEED.
        this.setDeltaMovement(movement.normalize().scale(SPEED));
        // Flags the new velocity so it is sent to clients tracking this entity.
        this.needsSync = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        // The lifetime is enforced only on the server, and the client copy goes away when the
        // server removes the entity.
        if (!this.level().isClientSide() && this.tickCount > MAX_LIFETIME_TICKS) {
            this.discard();
            return;
        }

        // Tests only this tick's movement vector. Entities are filtered by canHitEntity and blocks
        // by their collision shapes.
        HitResult hitResult = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity, ClipContext.Block.COLLIDER);
        // A hit counts only if something was struck and the NeoForge impact event was not
        // cancelled. If the event is cancelled, the shot flies on as if nothing was hit.
        boolean impacted = hitResult.getType() != HitResult.Type.MISS
                && !EventHooks.onProjectileImpact(this, hitResult);
        // On impact the shot snaps to the exact contact point, so hit effects and sounds happen
        // there and not past the target.
        Vec3 nextPosition = impacted ? hitResult.getLocation() : this.position().add(this.getDeltaMovement());

        ProjectileUtil.rotateTowardsMovement(this, 0.2F);
        this.setPos(nextPosition);
        this.applyEffectsFromBlocks();
        super.tick();

        // The hit is handled after super.tick. The isAlive check keeps a shot that was already
        // removed this tick from hitting twice.
        if (impacted && this.isAlive()) {
            this.hitTargetOrDeflectSelf(hitResult);
        }
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        // Example: on tick 3 the owner and anyone riding the same vehicle are skipped, and from
        // tick 7 on they can be hit.
        return super.canHitEntity(target) && (this.tickCount > OWNER_LAUNCH_IMMUNITY_TICKS || !this.owns(target));
    }

    private boolean owns(Entity target) {
        Entity owner = this.getOwner();
        return owner != null && (target == owner || owner.isPassengerOfSameVehicle(target));
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        // Damage is applied only on the server, and the client copy does nothing here.
        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }

        Entity target = result.getEntity();
        Entity owner = this.getOwner();
        // A living owner gives a mob-projectile damage source. Any other owner, including null, is
        // treated as a thrown object.
        DamageSource damageSource = owner instanceof LivingEntity livingOwner
                ? this.damageSources().mobProjectile(this, livingOwner)
                : this.damageSources().thrown(this, owner);
        target.hurtServer(level, damageSource, DAMAGE);

        if (target instanceof LivingEntity livingTarget) {
            Vec3 movement = this.getDeltaMovement().normalize();
            // Knockback pushes away from the given x and z, so passing the negated travel
            // direction shoves the target along the laser's path.
            livingTarget.knockback(KNOCKBACK_STRENGTH, -movement.x, -movement.z, damageSource, DAMAGE);
        }

        this.playHitSound(level, result.getLocation());
        this.discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        // The parent call lets the struck block react before the shot plays its sound and removes
        // itself.
        super.onHitBlock(result);
        if (this.level() instanceof ServerLevel level) {
            this.playHitSound(level, result.getLocation());
        }
        this.discard();
    }

    private void playHitSound(ServerLevel level, Vec3 location) {
        level.playSound(null, location.x, location.y, location.z,
                SoundEvents.GLASS_HIT, SoundSource.HOSTILE, 0.6F, 1.6F);
    }

    @Override
    public boolean isNoGravity() {
        return true;
    }

    /**
     * The owner can be null, and owns() checks for that before comparing entities.
     */
    @Override
    @Nullable
    public Entity getOwner() {
        return super.getOwner();
    }
}
