// Stand-in for the game's DamageSource, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/** What hurt an entity: a damage type id, the direct entity and the entity responsible. */
public class DamageSource {
    private final String typeId;
    @Nullable
    private final Entity causingEntity;

    /**
     * Drops the direct entity, which the game keeps.
     */
    public DamageSource(String typeId, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.typeId = typeId;
        this.causingEntity = causingEntity;
    }

    public DamageSource(String typeId) {
        this(typeId, null, null);
    }

    /** The entity responsible (the shooter for a projectile). */
    @Nullable
    public Entity getEntity() {
        return causingEntity;
    }

    @Override
    public String toString() {
        return "DamageSource (" + typeId + ")";
    }
}
