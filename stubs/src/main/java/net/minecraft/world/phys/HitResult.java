// Stand-in for the game's HitResult, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.phys;

/** Where a ray or a move hit something, and what kind of thing. */
public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public Vec3 getLocation() {
        return location;
    }

    public abstract Type getType();

    public enum Type {
        MISS,
        BLOCK,
        ENTITY
    }
}
