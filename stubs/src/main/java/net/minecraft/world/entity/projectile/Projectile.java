// Stand-in for the game's Projectile, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.entity.projectile;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** A shot entity with an owner; subclasses move it and call hitTargetOrDeflectSelf on impact. */
public abstract class Projectile extends Entity {
    @Nullable
    private Entity owner;
    @Nullable
    private UUID ownerUuid;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(@Nullable Entity owner) {
        this.owner = owner;
        this.ownerUuid = owner == null ? null : owner.getUUID();
    }

    /**
     * After loading only the UUID is known, so this gives null here; the game looks the owner up
     * by that UUID.
     */
    @Nullable
    public Entity getOwner() {
        return owner != null && !owner.isRemoved() ? owner : null;
    }

    /**
     * Sets the motion along (x, y, z) at the given speed and turns to face it. The stand-in ignores
     * the inaccuracy (no random spread), so shots are deterministic.
     */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 motion = new Vec3(x, y, z).normalize().scale(velocity);
        setDeltaMovement(motion);
        double horizontal = motion.horizontalDistance();
        setYRot((float) Math.toDegrees(Math.atan2(motion.x, motion.z)));
        setXRot((float) Math.toDegrees(Math.atan2(motion.y, horizontal)));
        yRotO = getYRot();
        xRotO = getXRot();
    }

    protected boolean canHitEntity(Entity target) {
        return !target.isSpectator() && target.isAlive() && target.isPickable();
    }

    /** Dispatches the hit to onHitEntity / onHitBlock (deflection does not exist in the stand-in). */
    protected void hitTargetOrDeflectSelf(HitResult result) {
        onHit(result);
    }

    protected void onHit(HitResult result) {
        if (result instanceof EntityHitResult entityHit) {
            onHitEntity(entityHit);
        } else if (result instanceof BlockHitResult blockHit && result.getType() == HitResult.Type.BLOCK) {
            onHitBlock(blockHit);
        }
    }

    protected void onHitEntity(EntityHitResult result) {
    }

    protected void onHitBlock(BlockHitResult result) {
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        String uuid = input.getStringOr("Owner", "");
        ownerUuid = uuid.isEmpty() ? null : UUID.fromString(uuid);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        if (ownerUuid != null) {
            output.putString("Owner", ownerUuid.toString());
        }
    }
}
