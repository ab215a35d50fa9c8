// Stand-in for the game's EntityHitResult, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

/** A hit on an entity at a point. */
public class EntityHitResult extends HitResult {
    private final Entity entity;

    public EntityHitResult(Entity entity, Vec3 location) {
        super(location);
        this.entity = entity;
    }

    public EntityHitResult(Entity entity) {
        this(entity, entity.position());
    }

    public Entity getEntity() {
        return entity;
    }

    @Override
    public Type getType() {
        return Type.ENTITY;
    }
}
