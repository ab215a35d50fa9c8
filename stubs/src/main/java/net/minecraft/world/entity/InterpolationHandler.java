// Stand-in for the game's InterpolationHandler, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.entity;

import net.minecraft.world.phys.Vec3;

/** Holds a target position and walks the entity there over a fixed number of interpolate() calls. */
public class InterpolationHandler {
    private final Entity entity;
    private final int steps;
    private Vec3 target = Vec3.ZERO;
    private float targetYRot;
    private float targetXRot;
    private int stepsLeft;

    public InterpolationHandler(Entity entity, int steps) {
        this.entity = entity;
        this.steps = Math.max(1, steps);
    }

    public InterpolationHandler(Entity entity) {
        this(entity, 3);
    }

    public void interpolateTo(Vec3 pos, float yRot, float xRot) {
        this.target = pos;
        this.targetYRot = yRot;
        this.targetXRot = xRot;
        this.stepsLeft = steps;
    }

    public boolean hasActiveInterpolation() {
        return stepsLeft > 0;
    }

    public void cancel() {
        stepsLeft = 0;
    }

    /** Moves one step (1/stepsLeft of the way) toward the target. */
    public void interpolate() {
        if (stepsLeft <= 0) {
            return;
        }
        double f = 1.0 / stepsLeft;
        Vec3 pos = entity.position().lerp(target, f);
        entity.setPos(pos);
        entity.setYRot(entity.getYRot() + (float) ((targetYRot - entity.getYRot()) * f));
        entity.setXRot(entity.getXRot() + (float) ((targetXRot - entity.getXRot()) * f));
        stepsLeft--;
    }
}
