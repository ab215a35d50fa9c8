// Stand-in for the game's VehicleEntity, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.entity.vehicle;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A breakable vehicle: hurt time, hurt direction and accumulated damage live in its synced data. */
public abstract class VehicleEntity extends Entity {
    protected static final EntityDataAccessor<Integer> DATA_ID_HURT =
            SynchedEntityData.defineId(VehicleEntity.class, EntityDataSerializers.INT);
    protected static final EntityDataAccessor<Integer> DATA_ID_HURTDIR =
            SynchedEntityData.defineId(VehicleEntity.class, EntityDataSerializers.INT);
    protected static final EntityDataAccessor<Float> DATA_ID_DAMAGE =
            SynchedEntityData.defineId(VehicleEntity.class, EntityDataSerializers.FLOAT);

    protected VehicleEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_ID_HURT, 0);
        builder.define(DATA_ID_HURTDIR, 1);
        builder.define(DATA_ID_DAMAGE, 0.0F);
    }

    protected abstract Item getDropItem();

    /** Damage adds up; a player hit or more than 40 damage breaks the vehicle into its drop item. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isRemoved() || isInvulnerableToBase(source)) {
            return false;
        }
        setHurtDir(-getHurtDir());
        setHurtTime(10);
        markHurt();
        setDamage(getDamage() + amount * 10.0F);
        // Any hit from a player breaks the vehicle and drops its item at once. In the game only a
        // creative player removes it at once, with no drop, and other hits must push damage above
        // 40.
        if (source.getEntity() instanceof Player || getDamage() > 40.0F) {
            ejectPassengers();
            spawnAtLocation(level, new ItemStack(getDropItem()));
            discard();
        }
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        // Only hurt time counts down here. The game's boats and minecarts also lower the stored
        // damage by one each tick, so in this stub damage from separate hits never fades.
        if (getHurtTime() > 0) {
            setHurtTime(getHurtTime() - 1);
        }
    }

    public void setHurtTime(int hurtTime) {
        entityData.set(DATA_ID_HURT, hurtTime);
    }

    public int getHurtTime() {
        return entityData.get(DATA_ID_HURT);
    }

    public void setHurtDir(int hurtDir) {
        entityData.set(DATA_ID_HURTDIR, hurtDir);
    }

    public int getHurtDir() {
        return entityData.get(DATA_ID_HURTDIR);
    }

    public void setDamage(float damage) {
        entityData.set(DATA_ID_DAMAGE, damage);
    }

    public float getDamage() {
        return entityData.get(DATA_ID_DAMAGE);
    }
}
