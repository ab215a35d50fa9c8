// Stand-in for the game's Entity, not the real one: only what Pelnevio calls, with plain behaviour.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A thing in a level: type, position, rotation, motion, box, riders and removal.
 * The level ticks it; the base tick only advances counters and the previous position.
 * move() does plain box collision against solid blocks (any block that is neither air nor
 * replaceable counts as a full cube), with a step-up of maxUpStep(); there is no other physics.
 */
public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private Level level;
    private final int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    public double xo;
    public double yo;
    public double zo;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private boolean onGround;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public double fallDistance;
    public boolean noPhysics;
    public int tickCount;
    public boolean blocksBuilding;
    public boolean needsSync;
    public boolean hurtMarked;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean shiftKeyDown;
    @Nullable
    private RemovalReason removalReason;
    @Nullable
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    @Nullable
    private Component customName;
    private boolean customNameVisible;
    protected final SynchedEntityData entityData;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.bb = type.getDimensions().makeBoundingBox(0, 0, 0);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder();
        this.defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(ValueInput input);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    // ---- identity

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Level level() {
        return level;
    }

    /** Moves the entity into another level object (the caller updates the levels' entity lists). */
    public void setLevel(Level level) {
        this.level = level;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public Component getName() {
        // With no custom name this gives a literal of the type id's path, where the game gives the
        // type's translatable description.
        return customName != null ? customName : Component.literal(type.key() == null ? "entity" : type.key().identifier().getPath());
    }

    public Component getDisplayName() {
        // The game's version also applies team formatting and adds a hover event; here it is just
        // getName().
        return getName();
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    // ---- position and rotation

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.bb = makeBoundingBox();
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    protected AABB makeBoundingBox() {
        return type.getDimensions().makeBoundingBox(x, y, z);
    }

    /** Places the entity and resets its previous position, so it does not interpolate. */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public void snapTo(double x, double y, double z) {
        snapTo(x, y, z, getYRot(), getXRot());
    }

    public void snapTo(Vec3 pos, float yRot, float xRot) {
        snapTo(pos.x, pos.y, pos.z, yRot, xRot);
    }

    public void snapTo(BlockPos pos, float yRot, float xRot) {
        snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, xRot);
    }

    public void teleportTo(double x, double y, double z) {
        snapTo(x, y, z);
    }

    /** Moves to the other level (or within this one); the levels' entity lists are updated. */
    public boolean teleportTo(ServerLevel target, double x, double y, double z, Set<Relative> relatives,
            float yRot, float xRot, boolean resetCamera) {
        // Relatives and resetCamera are ignored, so the coordinates and rotations are always
        // absolute; for another level the game creates a new entity there and removes this one,
        // whereas this moves the same object.
        if (target != level) {
            stopRiding();
            ejectPassengers();
            // The old level drops entities whose level() is no longer itself.
            setLevel(target);
            snapTo(x, y, z, yRot, xRot);
            target.addFreshEntity(this);
        } else {
            snapTo(x, y, z, yRot, xRot);
        }
        return true;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    /** The yaw blended between the previous tick's and the current one. */
    public float getYRot(float partialTick) {
        return partialTick == 1.0F ? yRot : yRotO + (yRot - yRotO) * partialTick;
    }

    public float getXRot(float partialTick) {
        return partialTick == 1.0F ? xRot : xRotO + (xRot - xRotO) * partialTick;
    }

    /** Heads turn with the body in the stand-in. */
    public float getYHeadRot() {
        // The game's base Entity returns 0 here; only its living entities keep a separate head
        // yaw.
        return yRot;
    }

    public void setOldPosAndRot() {
        xo = x;
        yo = y;
        zo = z;
        yRotO = yRot;
        xRotO = xRot;
    }

    /** The position blended between the previous tick's and the current one. */
    public Vec3 getPosition(float partialTick) {
        return new Vec3(xo + (x - xo) * partialTick, yo + (y - yo) * partialTick, zo + (z - zo) * partialTick);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double dx, double dy, double dz) {
        setDeltaMovement(new Vec3(dx, dy, dz));
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public float getEyeHeight() {
        return type.getDimensions().eyeHeight();
    }

    public double getEyeY() {
        return y + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, getEyeY(), z);
    }

    public Vec3 getEyePosition(float partialTick) {
        Vec3 pos = getPosition(partialTick);
        return pos.add(0, getEyeHeight(), 0);
    }

    public Vec3 getViewVector(float partialTick) {
        // partialTick is ignored, so this always uses the current rotation; the game blends the
        // view rotation between ticks.
        return Vec3.directionFromRotation(getXRot(), getYRot());
    }

    public Vec3 getLookAngle() {
        return getViewVector(1.0F);
    }

    public Direction getDirection() {
        return Direction.fromYRot(getYRot());
    }

    /** Turns to face the target from the eyes (or the feet for the FEET anchor). */
    public void lookAt(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor == EntityAnchorArgument.Anchor.EYES ? getEyePosition() : position();
        double dx = target.x - from.x;
        double dy = target.y - from.y;
        double dz = target.z - from.z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        setXRot((float) -Math.toDegrees(Math.atan2(dy, horizontal)));
        // Unlike the game, the yaw is not wrapped into -180 to 180, so it can come out anywhere
        // from -270 to 90.
        setYRot((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
        yRotO = getYRot();
        xRotO = getXRot();
    }

    public double distanceToSqr(double ox, double oy, double oz) {
        double dx = x - ox;
        double dy = y - oy;
        double dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    // ---- ticking and movement

    public void tick() {
        baseTick();
    }

    public void baseTick() {
        setOldPosAndRot();
        tickCount++;
        if (vehicle != null) {
            vehicle.positionRider(this);
        }
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public float maxUpStep() {
        return 0.0F;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    public final double getGravity() {
        return isNoGravity() ? 0.0 : getDefaultGravity();
    }

    protected void applyGravity() {
        double gravity = getGravity();
        if (gravity != 0.0) {
            setDeltaMovement(deltaMovement.add(0.0, -gravity, 0.0));
        }
    }

    /** Block contact effects do not exist in the stand-in. */
    protected void applyEffectsFromBlocks() {
    }

    /** Moves by the vector, stopped by solid blocks; steps up ledges no taller than maxUpStep(). */
    public void move(MoverType type, Vec3 movement) {
        if (noPhysics) {
            setPos(x + movement.x, y + movement.y, z + movement.z);
            return;
        }
        AABB box = getBoundingBox();
        Vec3 allowed = collide(box, movement);
        boolean collidedX = allowed.x != movement.x;
        boolean collidedZ = allowed.z != movement.z;
        boolean collidedDown = movement.y < 0.0 && allowed.y != movement.y;
        float step = maxUpStep();
        if (step > 0.0F && (collidedX || collidedZ) && (onGround || collidedDown)) {
            Vec3 up = collide(box, new Vec3(0.0, step, 0.0));
            AABB raised = box.move(up);
            Vec3 across = collide(raised, new Vec3(movement.x, 0.0, movement.z));
            AABB moved = raised.move(across);
            Vec3 down = collide(moved, new Vec3(0.0, -up.y + Math.min(0.0, movement.y), 0.0));
            Vec3 stepped = up.add(across).add(down);
            if (stepped.horizontalDistanceSqr() > allowed.horizontalDistanceSqr() + 1.0E-7) {
                allowed = stepped;
                collidedX = stepped.x != movement.x;
                collidedZ = stepped.z != movement.z;
                collidedDown = movement.y < 0.0 && down.y != -up.y + Math.min(0.0, movement.y);
            }
        }
        setPos(x + allowed.x, y + allowed.y, z + allowed.z);
        horizontalCollision = collidedX || collidedZ;
        verticalCollision = allowed.y != movement.y;
        onGround = collidedDown || (movement.y == 0.0 && onGround && allowed.y == 0.0 && standsOnBlock());
        // Landing only resets fallDistance here; the game also checks for fall damage when an
        // entity lands.
        if (onGround) {
            fallDistance = 0.0;
        } else if (allowed.y < 0.0) {
            fallDistance -= allowed.y;
        }
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(collidedX ? 0.0 : motion.x, verticalCollision ? 0.0 : motion.y, collidedZ ? 0.0 : motion.z);
    }

    private boolean standsOnBlock() {
        AABB box = getBoundingBox();
        return !solidBoxes(new AABB(box.minX, box.minY - 0.01, box.minZ, box.maxX, box.minY, box.maxZ)).isEmpty();
    }

    /** Clips the movement axis by axis (Y, then X, then Z) against the solid block cubes. */
    private Vec3 collide(AABB box, Vec3 movement) {
        if (movement.lengthSqr() == 0.0) {
            return movement;
        }
        List<AABB> solids = solidBoxes(box.expandTowards(movement));
        double dy = movement.y;
        for (AABB solid : solids) {
            dy = clipY(solid, box, dy);
        }
        box = box.move(0, dy, 0);
        // X is always clipped before Z here; the game clips the larger horizontal component first.
        double dx = movement.x;
        for (AABB solid : solids) {
            dx = clipX(solid, box, dx);
        }
        box = box.move(dx, 0, 0);
        double dz = movement.z;
        for (AABB solid : solids) {
            dz = clipZ(solid, box, dz);
        }
        return new Vec3(dx, dy, dz);
    }

    private static final double EPS = 1.0E-7;

    private static double clipY(AABB s, AABB b, double d) {
        if (s.maxX <= b.minX + EPS || s.minX >= b.maxX - EPS || s.maxZ <= b.minZ + EPS || s.minZ >= b.maxZ - EPS) {
            return d;
        }
        if (d > 0 && s.minY >= b.maxY - EPS) {
            d = Math.min(d, s.minY - b.maxY);
        } else if (d < 0 && s.maxY <= b.minY + EPS) {
            d = Math.max(d, s.maxY - b.minY);
        }
        return d;
    }

    private static double clipX(AABB s, AABB b, double d) {
        if (s.maxY <= b.minY + EPS || s.minY >= b.maxY - EPS || s.maxZ <= b.minZ + EPS || s.minZ >= b.maxZ - EPS) {
            return d;
        }
        if (d > 0 && s.minX >= b.maxX - EPS) {
            d = Math.min(d, s.minX - b.maxX);
        } else if (d < 0 && s.maxX <= b.minX + EPS) {
            d = Math.max(d, s.maxX - b.minX);
        }
        return d;
    }

    private static double clipZ(AABB s, AABB b, double d) {
        if (s.maxY <= b.minY + EPS || s.minY >= b.maxY - EPS || s.maxX <= b.minX + EPS || s.minX >= b.maxX - EPS) {
            return d;
        }
        if (d > 0 && s.minZ >= b.maxZ - EPS) {
            d = Math.min(d, s.minZ - b.maxZ);
        } else if (d < 0 && s.maxZ <= b.minZ + EPS) {
            d = Math.max(d, s.maxZ - b.minZ);
        }
        return d;
    }

    private List<AABB> solidBoxes(AABB area) {
        List<AABB> boxes = new ArrayList<>();
        int minX = (int) Math.floor(area.minX);
        int minY = (int) Math.floor(area.minY);
        int minZ = (int) Math.floor(area.minZ);
        int maxX = (int) Math.floor(area.maxX);
        int maxY = (int) Math.floor(area.maxY);
        int maxZ = (int) Math.floor(area.maxZ);
        for (int bx = minX; bx <= maxX; bx++) {
            for (int by = minY; by <= maxY; by++) {
                for (int bz = minZ; bz <= maxZ; bz++) {
                    BlockPos pos = new BlockPos(bx, by, bz);
                    BlockState state = level.getBlockState(pos);
                    if (!state.isAir() && !state.canBeReplaced()) {
                        boxes.add(new AABB(pos));
                    }
                }
            }
        }
        return boxes;
    }

    // ---- interpolation (client smoothing in the game; applied on the next tick here)

    @Nullable
    public InterpolationHandler getInterpolation() {
        return null;
    }

    public boolean isInterpolating() {
        InterpolationHandler handler = getInterpolation();
        return handler != null && handler.hasActiveInterpolation();
    }

    public void moveOrInterpolateTo(Vec3 pos, float yRot, float xRot) {
        InterpolationHandler handler = getInterpolation();
        if (handler != null) {
            handler.interpolateTo(pos, yRot, xRot);
        } else {
            setPos(pos);
            setYRot(yRot);
            setXRot(xRot);
        }
    }

    public boolean isClientAuthoritative() {
        return false;
    }

    protected boolean isLocalClientAuthoritative() {
        return false;
    }

    /** Right-click on the entity; nothing happens unless a subclass says so. */
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        return InteractionResult.PASS;
    }

    // ---- collision flags

    public boolean isPushable() {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean canBeCollidedWith(@Nullable Entity other) {
        return false;
    }

    /**
     * Empty here, so collisions never push entities apart; the game's push moves both entities
     * away from each other.
     */
    public void push(Entity entity) {
    }

    public PushReaction getPistonPushReaction() {
        return PushReaction.NORMAL;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isSpectator() {
        return false;
    }

    // ---- damage

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    protected boolean isInvulnerableToBase(DamageSource source) {
        // The source is ignored, so nothing gets through invulnerability; in the game, damage
        // types tagged to bypass it and creative players still hurt, and fire-immune entities
        // resist fire damage.
        return isRemoved() || invulnerable;
    }

    public void markHurt() {
        hurtMarked = true;
    }

    /** Game events (vibrations) do not exist in the stand-in. */
    public void gameEvent(Holder<GameEvent> event, @Nullable Entity cause) {
    }

    public void gameEvent(Holder<GameEvent> event) {
    }

    @Nullable
    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        return spawnAtLocation(level, stack, 0.0F);
    }

    /** Drops the stack as an item entity at this entity's position (offset up by yOffset). */
    @Nullable
    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack, float yOffset) {
        if (stack.isEmpty()) {
            return null;
        }
        // No pickup delay is set on the dropped item, unlike the game, which gives it the default
        // delay.
        ItemEntity item = new ItemEntity(level, x, y + yOffset, z, stack);
        return level.addFreshEntity(item) ? item : null;
    }

    // ---- removal

    public void remove(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
        }
        if (reason.shouldDestroy()) {
            stopRiding();
            ejectPassengers();
        }
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void kill(ServerLevel level) {
        remove(RemovalReason.KILLED);
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean shouldBeSaved() {
        return (removalReason == null || removalReason.shouldSave()) && !isPassenger();
    }

    // ---- riding

    public boolean startRiding(Entity vehicle) {
        return startRiding(vehicle, false);
    }

    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this.vehicle) {
            return false;
        }
        for (Entity root = vehicle; root != null; root = root.vehicle) {
            if (root == this) {
                return false;
            }
        }
        // Only the vehicle is asked here; the game also requires the rider's canRide() before a
        // mount that is not forced.
        if (!force && !vehicle.canAddPassenger(this)) {
            return false;
        }
        stopRiding();
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        vehicle.positionRider(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.removePassenger(this);
        }
    }

    protected void addPassenger(Entity passenger) {
        passengers.add(passenger);
    }

    protected void removePassenger(Entity passenger) {
        passengers.remove(passenger);
    }

    protected boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    public void ejectPassengers() {
        for (Entity passenger : List.copyOf(passengers)) {
            passenger.stopRiding();
        }
    }

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    @Nullable
    public Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    public boolean hasPassenger(Entity entity) {
        return passengers.contains(entity);
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    @Nullable
    public Entity getVehicle() {
        return vehicle;
    }

    public Entity getRootVehicle() {
        Entity root = this;
        while (root.vehicle != null) {
            root = root.vehicle;
        }
        return root;
    }

    public boolean isPassengerOfSameVehicle(Entity other) {
        return getRootVehicle() == other.getRootVehicle();
    }

    @Nullable
    public LivingEntity getControllingPassenger() {
        return null;
    }

    /** Puts the passenger at its seat: this position plus the seat's attachment point. */
    public void positionRider(Entity passenger) {
        if (!hasPassenger(passenger)) {
            return;
        }
        // Only the vehicle's seat point is used, at scale 1; the game also subtracts the
        // passenger's own vehicle attachment point.
        Vec3 seat = getPassengerAttachmentPoint(passenger, type.getDimensions(), 1.0F);
        passenger.setPos(position().add(seat));
    }

    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        return new Vec3(0.0, dimensions.height(), 0.0);
    }

    // ---- saving

    /** Writes the common fields and then the subclass's own data. */
    public void saveWithoutId(ValueOutput output) {
        // Motion, fall distance, custom name and other fields the game saves are not written, so
        // restoreFrom() does not carry them over.
        output.putDouble("PosX", x);
        output.putDouble("PosY", y);
        output.putDouble("PosZ", z);
        output.putFloat("YRot", yRot);
        output.putFloat("XRot", xRot);
        output.putString("UUID", uuid.toString());
        output.putBoolean("NoGravity", noGravity);
        output.putBoolean("Invulnerable", invulnerable);
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        setPos(input.getDoubleOr("PosX", x), input.getDoubleOr("PosY", y), input.getDoubleOr("PosZ", z));
        setYRot(input.getFloatOr("YRot", yRot));
        setXRot(input.getFloatOr("XRot", xRot));
        input.getString("UUID").ifPresent(s -> uuid = UUID.fromString(s));
        noGravity = input.getBooleanOr("NoGravity", noGravity);
        invulnerable = input.getBooleanOr("Invulnerable", invulnerable);
        setOldPosAndRot();
        readAdditionalSaveData(input);
    }

    /** Copies another entity's saved state into this one (as when an entity changes level). */
    public void restoreFrom(Entity other) {
        ValueOutput output = ValueOutput.createInMemory();
        other.saveWithoutId(output);
        load(output.toInput());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + " @ " + x + ", " + y + ", " + z + "]";
    }

    /**
     * Only two of the game's removal reasons exist here; the unload and dimension-change reasons
     * do not, so every removal destroys the entity and stops it being saved.
     */
    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() {
            return destroy;
        }

        public boolean shouldSave() {
            return save;
        }
    }
}
