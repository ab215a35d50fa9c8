// Stand-in for the game's ProjectileUtil, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /**
     * What the entity would hit moving by its delta movement this tick: the nearest accepted entity
     * (box grown by 0.3) before the first solid block (neither air nor replaceable, as a full
     * cube), else that block, else a miss at the end point.
     */
    public static HitResult getHitResultOnMoveVector(Entity projectile, Predicate<Entity> filter, ClipContext.Block blockMode) {
        Level level = projectile.level();
        Vec3 from = projectile.position();
        Vec3 to = from.add(projectile.getDeltaMovement());
        // The blockMode argument is never read, and fluids are never checked; the game instead
        // clips through a ClipContext built with that mode, against each block's own shape.
        BlockHitResult blockHit = clipBlocks(level, from, to);
        Vec3 end = blockHit.getType() == HitResult.Type.MISS ? to : blockHit.getLocation();
        AABB sweep = projectile.getBoundingBox().expandTowards(projectile.getDeltaMovement()).inflate(1.0);
        Entity nearest = null;
        Vec3 nearestPoint = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Entity entity : level.getEntities(projectile, sweep, filter)) {
            Optional<Vec3> point = entity.getBoundingBox().inflate(0.3).clip(from, end);
            if (point.isPresent()) {
                double distance = from.distanceToSqr(point.get());
                if (distance < nearestDistance) {
                    nearest = entity;
                    nearestPoint = point.get();
                    nearestDistance = distance;
                }
            }
        }
        if (nearest != null) {
            return new EntityHitResult(nearest, nearestPoint);
        }
        return blockHit;
    }

    /** Walks the blocks the segment passes through (grid traversal) and reports the first solid one. */
    private static BlockHitResult clipBlocks(Level level, Vec3 from, Vec3 to) {
        Vec3 delta = to.subtract(from);
        int x = (int) Math.floor(from.x);
        int y = (int) Math.floor(from.y);
        int z = (int) Math.floor(from.z);
        int stepX = (int) Math.signum(delta.x);
        int stepY = (int) Math.signum(delta.y);
        int stepZ = (int) Math.signum(delta.z);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta.x);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta.y);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0 / delta.z);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? x + 1 - from.x : from.x - x);
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? y + 1 - from.y : from.y - y);
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? z + 1 - from.z : from.z - z);
        double t = 0.0;
        Direction face = Direction.UP;
        while (t <= 1.0) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = level.getBlockState(pos);
            // Any block that is neither air nor replaceable stops the segment at its cell boundary
            // as a whole cube. In the game the ray is tested against the block's real shape, so a
            // slab or a fence would be hit differently there.
            if (!state.isAir() && !state.canBeReplaced()) {
                return new BlockHitResult(from.add(delta.scale(t)), face, pos, t == 0.0);
            }
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                t = tMaxX;
                tMaxX += tDeltaX;
                x += stepX;
                face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (tMaxY <= tMaxZ) {
                t = tMaxY;
                tMaxY += tDeltaY;
                y += stepY;
                face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = tMaxZ;
                tMaxZ += tDeltaZ;
                z += stepZ;
                face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to.x, to.y, to.z));
    }

    /** Turns the entity toward its motion, moving the fraction `rate` of the way each call. */
    public static void rotateTowardsMovement(Entity entity, float rate) {
        Vec3 motion = entity.getDeltaMovement();
        if (motion.lengthSqr() == 0.0) {
            return;
        }
        float targetYRot = (float) Math.toDegrees(Math.atan2(motion.x, motion.z));
        float targetXRot = (float) Math.toDegrees(Math.atan2(motion.y, motion.horizontalDistance()));
        entity.setYRot(lerpRotation(rate, entity.yRotO, targetYRot));
        entity.setXRot(lerpRotation(rate, entity.xRotO, targetXRot));
    }

    private static float lerpRotation(float rate, float from, float to) {
        float diff = to - from;
        while (diff < -180.0F) {
            diff += 360.0F;
        }
        while (diff >= 180.0F) {
            diff -= 360.0F;
        }
        return from + rate * diff;
    }
}
