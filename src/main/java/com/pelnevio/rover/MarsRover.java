/*
 * Runs a two-seat, battery-powered vehicle whose movement is computed on the server: each tick,
 * tickVehicle reads the first passenger's forward/back keys, turns toward that player's facing,
 * takes the speed from MarsRoverRules, moves, and advances the wheel angle by the distance
 * actually covered. A driven tick that covers ground uses up charge. A stationary, empty rover
 * instead tries to recharge from power found by BatteryPowerController. Clients only interpolate
 * toward synced positions. Breaking sets dropsCompleted, drops the cargo and a kit, and discards
 * the entity, while the nine cargo slots are served by ContainerEntity's default methods over
 * itemStacks.
 */
package com.pelnevio.rover;

import com.pelnevio.content.PelnevioItems;
import com.pelnevio.life.BatteryPowerController;
import com.pelnevio.presentation.MarsPresentationFeedback;
import com.pelnevio.world.MarsDimensions;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HasCustomInventoryScreen;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.ContainerEntity;
import net.minecraft.world.entity.vehicle.VehicleEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Custom-physics vehicle with Bedrock-Rover movement feel, battery, cargo, and two seats. */
public final class MarsRover extends VehicleEntity implements HasCustomInventoryScreen, ContainerEntity {
  /**
   * Keys written by addAdditionalSaveData and read back by readAdditionalSaveData; if a key
   * changes, older saves fall back to the defaults.
   */
  private static final String CHARGE_KEY = "PelnevioCharge";
  private static final String HEALTH_KEY = "PelnevioHealth";
  private static final String DRAIN_TICKS_KEY = "PelnevioDrainTicks";
  private static final String CHARGE_TICKS_KEY = "PelnevioChargeTicks";
  private static final String DROPS_COMPLETED_KEY = "PelnevioDropsCompleted";

  /**
   * Charge, health and wheel angle are synced entity data so clients see them; wheel rotation is
   * an ever-growing radian total.
   */
  private static final EntityDataAccessor<Integer> DATA_CHARGE =
      SynchedEntityData.defineId(MarsRover.class, EntityDataSerializers.INT);
  private static final EntityDataAccessor<Float> DATA_HEALTH =
      SynchedEntityData.defineId(MarsRover.class, EntityDataSerializers.FLOAT);
  private static final EntityDataAccessor<Float> DATA_WHEEL_ROTATION =
      SynchedEntityData.defineId(MarsRover.class, EntityDataSerializers.FLOAT);

  /**
   * MOVEMENT_EPSILON_SQUARED is MOVEMENT_EPSILON squared (0.001² = 1e-6), so squared distances can
   * be compared without a square root.
   */
  private static final double MOVEMENT_EPSILON = 0.001D;
  private static final double MOVEMENT_EPSILON_SQUARED = 1.0E-6D;
  private static final int NETWORK_INTERPOLATION_STEPS = 1;
  /**
   * Seat offsets in rover-local blocks, rotated by yaw in getPassengerAttachmentPoint; the driver
   * sits on the negative-X side.
   */
  private static final double DRIVER_SEAT_X = -0.38D;
  private static final double PASSENGER_SEAT_X = 0.38D;
  private static final double SEAT_Y = 0.44D;
  private static final double SEAT_Z = -0.14D;

  private final InterpolationHandler interpolation = new InterpolationHandler(this, NETWORK_INTERPOLATION_STEPS);
  private NonNullList<ItemStack> itemStacks =
      NonNullList.withSize(MarsRoverRules.CARGO_SLOTS, ItemStack.EMPTY);
  /**
   * Drivers already warned that the battery is empty, so each gets one message per depletion;
   * setCharge empties the set once charge rises above MIN_CHARGE.
   */
  private final Set<UUID> emptyWarningDrivers = new HashSet<>();
  /**
   * Driven ticks counted toward the next drain step; chargeTicks counts idle ticks toward the next
   * charge step, and each path resets the other's counter.
   */
  private int drainTicks;
  private int chargeTicks;
  /**
   * Set once by breakAndDrop and saved, so a reloaded rover with the flag is discarded on its next
   * server tick instead of dropping items again.
   */
  private boolean dropsCompleted;

  public MarsRover(EntityType<? extends MarsRover> type, Level level) {
    super(type, level);
    this.blocksBuilding = true;
  }

  /**
   * Copies the position into the previous-tick fields too, so the first tick does not see movement
   * from some earlier spot.
   */
  public void setInitialPos(double x, double y, double z) {
    this.setPos(x, y, z);
    this.xo = x;
    this.yo = y;
    this.zo = z;
  }

  @Override
  protected void defineSynchedData(SynchedEntityData.Builder builder) {
    super.defineSynchedData(builder);
    // New rovers start with full charge and full health.
    builder.define(DATA_CHARGE, MarsRoverRules.MAX_CHARGE);
    builder.define(DATA_HEALTH, MarsRoverRules.MAX_HEALTH);
    builder.define(DATA_WHEEL_ROTATION, 0.0F);
  }

  @Override
  protected void addAdditionalSaveData(ValueOutput output) {
    output.putInt(CHARGE_KEY, this.getCharge());
    output.putFloat(HEALTH_KEY, this.getHealth());
    output.putInt(DRAIN_TICKS_KEY, this.drainTicks);
    output.putInt(CHARGE_TICKS_KEY, this.chargeTicks);
    output.putBoolean(DROPS_COMPLETED_KEY, this.dropsCompleted);
    ContainerHelper.saveAllItems(output, this.itemStacks);
  }

  @Override
  protected void readAdditionalSaveData(ValueInput input) {
    // Missing keys default to full values, and the setters clamp whatever is read.
    this.setCharge(input.getIntOr(CHARGE_KEY, MarsRoverRules.MAX_CHARGE));
    this.setHealth(input.getFloatOr(HEALTH_KEY, MarsRoverRules.MAX_HEALTH));
    // Saved counters are clamped to 0..step-1, so a stored 75 becomes 59 and drain happens after
    // one more driven tick, never at once.
    this.drainTicks = Math.max(0, Math.min(MarsRoverRules.DRAIN_STEP_TICKS - 1,
        input.getIntOr(DRAIN_TICKS_KEY, 0)));
    this.chargeTicks = Math.max(0, Math.min(MarsRoverRules.CHARGE_STEP_TICKS - 1,
        input.getIntOr(CHARGE_TICKS_KEY, 0)));
    this.dropsCompleted = input.getBooleanOr(DROPS_COMPLETED_KEY, false);
    // Starts from nine empty slots, so slots absent from the saved data end up empty.
    this.clearItemStacks();
    ContainerHelper.loadAllItems(input, this.itemStacks);
  }

  @Override
  public void tick() {
    this.tickVehicle(true);
  }

  /**
   * Skips the Mars-surface requirement, so driving and charging work in any level and charging
   * uses the test power lookup.
   */
  void tickForTest() {
    this.tickVehicle(false);
  }

  private void tickVehicle(boolean requireMarsDimension) {
    super.tick();
    // Interpolation runs before the client early return; that is all a client does here.
    this.interpolation.interpolate();

    if (this.level().isClientSide()) {
      return;
    }
    // A rover already broken, including one loaded with the saved flag, only sheds riders and is
    // removed.
    if (this.dropsCompleted) {
      this.ejectPassengers();
      this.discard();
      return;
    }

    ServerLevel level = (ServerLevel) this.level();
    double oldX = this.getX();
    double oldY = this.getY();
    double oldZ = this.getZ();
    ServerPlayer driver = this.controllingPlayer();
    float driveIntent = driveIntent(driver);
    // A seated driver at zero charge is warned even without pressing a key.
    if (driver != null && this.getCharge() == MarsRoverRules.MIN_CHARGE) {
      this.warnEmpty(driver);
    }

    // Driving needs charge above zero and, unless testing, the Mars surface dimension; without it
    // every branch below leaves only vertical motion.
    boolean canDriveHere = !requireMarsDimension || level.dimension().equals(MarsDimensions.SURFACE);
    boolean driveEnabled = this.getCharge() > MarsRoverRules.MIN_CHARGE && canDriveHere;
    boolean driveRequested = driver != null && driveIntent != 0.0F && driveEnabled;
    Vec3 existingMovement = this.getDeltaMovement();
    boolean hasHorizontalMomentum = existingMovement.horizontalDistanceSqr() > MOVEMENT_EPSILON_SQUARED;
    // On the ground, motion continues while input is held or leftover horizontal speed remains, so
    // a released rover coasts to a stop.
    boolean groundMotion = driveEnabled && this.onGround() && (driveRequested || hasHorizontalMomentum);
    // Airborne after falling no farther than one up-step with momentum, the rover keeps gliding,
    // so rolling off a one-block ledge does not kill its speed.
    boolean stepDownCoast = driveEnabled && !this.onGround()
        && this.fallDistance <= MarsRoverRules.MAX_UP_STEP
        && hasHorizontalMomentum;
    // True only when the driver's input is actually applied this tick; this decides between
    // draining and charging.
    boolean commanded = driveRequested && (groundMotion || stepDownCoast);

    // Gravity (0.08 per tick) goes in first so vertical.y already includes this tick's fall.
    this.applyGravity();
    Vec3 vertical = this.getDeltaMovement();
    if (groundMotion) {
      if (driveRequested) {
        // Turns toward the driver's view by at most 16° per tick; from 0° to 90° takes six ticks
        // (five steps reach 80°, the sixth 90°).
        this.setYRot(Mth.approachDegrees(
            this.getYRot(), driver.getYRot(), MarsRoverRules.MAX_TURN_DEGREES_PER_TICK));
      }
      double radians = Math.toRadians(this.getYRot());
      // Minecraft yaw convention: yaw 0 faces +Z (0, 1), yaw 90 faces −X (−1, 0).
      double forwardX = -Math.sin(radians);
      double forwardZ = Math.cos(radians);
      // Projects the old velocity onto the new heading, so after a turn the speed carries forward
      // and the sideways part is dropped.
      double previousSpeed = existingMovement.x * forwardX + existingMovement.z * forwardZ;
      double speed = MarsRoverRules.nextMovementSpeed(previousSpeed, driveIntent);
      // Without input the speed shrinks by the drag factor each tick; values under 0.001 are set
      // to zero so the coast ends rather than creeping on.
      if (!driveRequested && Math.abs(speed) < MOVEMENT_EPSILON) {
        speed = 0.0D;
      }
      this.setDeltaMovement(forwardX * speed, vertical.y, forwardZ * speed);
    } else if (stepDownCoast) {
      // Midair glide keeps its direction and only loses speed to drag; there is no steering.
      this.setDeltaMovement(existingMovement.x * MarsRoverRules.MOVEMENT_DRAG,
          vertical.y, existingMovement.z * MarsRoverRules.MOVEMENT_DRAG);
    } else {
      this.setDeltaMovement(0.0D, vertical.y, 0.0D);
    }

    this.move(MoverType.SELF, this.getDeltaMovement());
    // Clearing vertical speed on landing stops gravity from building up across grounded ticks.
    if (this.onGround()) {
      this.setDeltaMovement(this.getDeltaMovement().x, 0.0D, this.getDeltaMovement().z);
    }

    // Uses the displacement after collisions, not the requested velocity, so pushing against a
    // wall neither turns the wheels nor drains charge.
    double dx = this.getX() - oldX;
    double dy = this.getY() - oldY;
    double dz = this.getZ() - oldZ;
    boolean movedHorizontally = dx * dx + dz * dz > MOVEMENT_EPSILON_SQUARED;
    boolean movedAtAll = dx * dx + dy * dy + dz * dz > MOVEMENT_EPSILON_SQUARED;
    if (movedHorizontally) {
      double distance = Math.sqrt(dx * dx + dz * dz);
      this.entityData.set(DATA_WHEEL_ROTATION,
          this.entityData.get(DATA_WHEEL_ROTATION)
              + MarsRoverRules.wheelRadiansForDistance(distance));
    }

    // Drains only when input was applied and the rover really moved; every other tick goes to the
    // charging path.
    if (commanded && movedHorizontally) {
      this.tickDrivenMovement(driver);
    } else {
      // A seated but blocked driver keeps partial drain progress; it resets only when nobody
      // drives.
      if (driver == null) {
        this.drainTicks = 0;
      }
      this.tickCharging(level, movedAtAll, requireMarsDimension);
    }
  }

  private void tickDrivenMovement(ServerPlayer driver) {
    this.chargeTicks = 0;
    this.drainTicks++;
    // One percent every 60 driven ticks means 100 steps, or 6,000 ticks, from full to empty,
    // matching FULL_DISCHARGE_TICKS.
    if (this.drainTicks >= MarsRoverRules.DRAIN_STEP_TICKS) {
      this.setCharge(MarsRoverRules.drain(this.getCharge()));
      this.drainTicks = 0;
    }
    // Reaching zero stops horizontal motion at once and warns the driver.
    if (this.getCharge() == MarsRoverRules.MIN_CHARGE) {
      this.setDeltaMovement(0.0D, this.getDeltaMovement().y, 0.0D);
      this.warnEmpty(driver);
    }
  }

  private void tickCharging(ServerLevel level, boolean movedAtAll, boolean requireMarsDimension) {
    // Charging needs no movement at all, no riders, room below full, and the Mars surface unless
    // testing; any failed condition restarts the 40-tick wait.
    if (movedAtAll || this.isVehicle() || this.getCharge() >= MarsRoverRules.MAX_CHARGE
        || requireMarsDimension && !level.dimension().equals(MarsDimensions.SURFACE)) {
      this.chargeTicks = 0;
      return;
    }
    this.chargeTicks++;
    if (this.chargeTicks < MarsRoverRules.CHARGE_STEP_TICKS) {
      return;
    }
    this.chargeTicks = 0;
    // Each step asks BatteryPowerController for 200 units within 10 blocks; at 2% per step that is
    // 50 steps, 2,000 ticks and 10,000 units from empty to full.
    BatteryPowerController.AuxiliaryPowerSource source = requireMarsDimension
        ? BatteryPowerController.consumeAuxiliaryPower(level, this.blockPosition(),
        MarsRoverRules.POWER_LINK_RADIUS, MarsRoverRules.BATTERY_COST_PER_CHARGE_STEP)
        : BatteryPowerController.consumeAuxiliaryPowerForTest(level, this.blockPosition(),
        MarsRoverRules.POWER_LINK_RADIUS, MarsRoverRules.BATTERY_COST_PER_CHARGE_STEP);
    // With no source found, nothing is charged and the counter already reset means the next try
    // comes 40 ticks later.
    if (source != BatteryPowerController.AuxiliaryPowerSource.NONE) {
      this.setCharge(MarsRoverRules.charge(this.getCharge()));
    }
  }

  /**
   * Performs one charge step at once, skipping the idle timer and all conditions.
   */
  void applyChargeStepForTest(ServerLevel level) {
    BatteryPowerController.AuxiliaryPowerSource source = BatteryPowerController.consumeAuxiliaryPowerForTest(level,
        this.blockPosition(), MarsRoverRules.POWER_LINK_RADIUS,
        MarsRoverRules.BATTERY_COST_PER_CHARGE_STEP);
    if (source != BatteryPowerController.AuxiliaryPowerSource.NONE) {
      this.setCharge(MarsRoverRules.charge(this.getCharge()));
    }
  }

  /**
   * Returns +1 for forward, −1 for backward, and 0 for neither or both keys.
   */
  private static float driveIntent(@Nullable ServerPlayer driver) {
    if (driver == null) {
      return 0.0F;
    }
    Input input = driver.getLastClientInput();
    if (input.forward() == input.backward()) {
      return 0.0F;
    }
    return input.forward() ? 1.0F : -1.0F;
  }

  /**
   * Only a server player in the first seat drives; getControllingPassenger accepts any living
   * entity, but canAddPassenger admits only players.
   */
  private @Nullable ServerPlayer controllingPlayer() {
    return this.getFirstPassenger() instanceof ServerPlayer player ? player : null;
  }

  private void warnEmpty(ServerPlayer player) {
    // Set.add returns false for a driver already warned, so the message is not repeated.
    if (!this.emptyWarningDrivers.add(player.getUUID())) {
      return;
    }
    MarsPresentationFeedback.status(player, Component.translatable("message.pelnevio.rover.empty"),
        MarsPresentationFeedback.StatusCue.WARNING);
  }

  public int getCharge() {
    return this.entityData.get(DATA_CHARGE);
  }

  public void setCharge(int charge) {
    // Any charge above zero also rearms empty warnings, including the setCharge call made while
    // loading.
    int clamped = MarsRoverRules.clampCharge(charge);
    this.entityData.set(DATA_CHARGE, clamped);
    if (clamped > MarsRoverRules.MIN_CHARGE) {
      this.emptyWarningDrivers.clear();
    }
  }

  public float getWheelRotation() {
    return this.entityData.get(DATA_WHEEL_ROTATION);
  }

  public float getHealth() {
    return this.entityData.get(DATA_HEALTH);
  }

  public void setHealth(float health) {
    // clampHealth turns NaN or infinite values into full health and keeps others within 0..12.
    this.entityData.set(DATA_HEALTH, MarsRoverRules.clampHealth(health));
  }

  @Override
  public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
    if (this.isRemoved() || this.dropsCompleted) {
      return false;
    }
    // Any hit whose source entity is a player breaks the rover outright, whatever the amount;
    // other damage wears health down.
    if (source.getEntity() instanceof Player) {
      this.breakAndDrop(level);
      return true;
    }
    if (amount <= 0.0F || this.isInvulnerableToBase(source)) {
      return false;
    }
    // Flips the hurt direction and sets a ten-tick hurt time on the VehicleEntity state before
    // health is reduced.
    this.setHurtDir(-this.getHurtDir());
    this.setHurtTime(10);
    this.markHurt();
    this.gameEvent(GameEvent.ENTITY_DAMAGE, source.getEntity());
    this.setHealth(this.getHealth() - amount);
    // Health is floored at 0 by clampHealth, so an exact comparison also catches damage larger
    // than the remaining health.
    if (this.getHealth() == 0.0F) {
      this.breakAndDrop(level);
    }
    return true;
  }

  /**
   * The flag is set first so a repeated call does nothing; riders leave, cargo is dropped and then
   * cleared so it cannot drop twice, and a kit is spawned before removal.
   */
  private void breakAndDrop(ServerLevel level) {
    if (this.dropsCompleted) {
      return;
    }
    this.dropsCompleted = true;
    this.ejectPassengers();
    Containers.dropContents(level, this, this);
    this.clearContent();
    ItemStack kit = new ItemStack(PelnevioItems.ROVER_KIT.get());
    kit.remove(DataComponents.CUSTOM_NAME);
    this.spawnAtLocation(level, kit);
    level.playSound(null, this.blockPosition(), SoundEvents.ITEM_BREAK.value(), SoundSource.NEUTRAL, 1.0F, 0.7F);
    this.discard();
  }

  @Override protected Item getDropItem() { return PelnevioItems.ROVER_KIT.get(); }
  /**
   * Both authority flags are false, so movement comes from tickVehicle on the server and clients
   * follow through the interpolation handler.
   */
  @Override public boolean isClientAuthoritative() { return false; }
  @Override public InterpolationHandler getInterpolation() { return this.interpolation; }
  @Override protected boolean isLocalClientAuthoritative() { return false; }
  @Override public boolean isPushable() { return false; }
  @Override public boolean isPickable() { return !this.isRemoved(); }
  @Override public boolean canBeCollidedWith(@Nullable Entity other) { return !this.isRemoved(); }
  @Override public void push(Entity entity) { }
  @Override public PushReaction getPistonPushReaction() { return PushReaction.IGNORE; }
  @Override public float maxUpStep() { return MarsRoverRules.MAX_UP_STEP; }
  /**
   * Applied by applyGravity in tickVehicle each tick.
   */
  @Override protected double getDefaultGravity() { return 0.08D; }

  @Override
  protected boolean canAddPassenger(Entity passenger) {
    // Only players may board, at most SEATS (2) at a time; a third rider is refused.
    return passenger instanceof Player && this.getPassengers().size() < MarsRoverRules.SEATS;
  }

  @Override
  public @Nullable LivingEntity getControllingPassenger() {
    return this.getFirstPassenger() instanceof LivingEntity living ? living : null;
  }

  @Override
  protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
    // Passenger index 0 gets the driver seat and any other index the passenger seat; the offset is
    // rotated by yaw, so at yaw 0 it stays (−0.38, 0.44, −0.14).
    int index = this.getPassengers().indexOf(passenger);
    double x = index == 0 ? DRIVER_SEAT_X : PASSENGER_SEAT_X;
    return new Vec3(x, SEAT_Y, SEAT_Z).yRot(-this.getYRot() * Mth.DEG_TO_RAD);
  }

  @Override
  public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
    // Sneak-use shows charge, filled slots and rider count without boarding; it reports success on
    // both sides.
    if (player.isSecondaryUseActive()) {
      if (player instanceof ServerPlayer serverPlayer) {
        serverPlayer.sendOverlayMessage(Component.translatable("message.pelnevio.rover.status",
            this.getCharge(), this.occupiedCargoSlots(), this.getPassengers().size()));
        MarsPresentationFeedback.playStatusCue(
            serverPlayer, MarsPresentationFeedback.StatusCue.INFO, 1.0F, 1.1F);
      }
      return InteractionResult.SUCCESS;
    }
    if (!this.level().isClientSide()) {
      // Boarding happens only on the server; a refused ride, for example with both seats taken,
      // gives PASS.
      if (!player.startRiding(this)) {
        return InteractionResult.PASS;
      }
      player.sendOverlayMessage(Component.translatable("message.pelnevio.rover.exit_hint"));
    }
    return InteractionResult.SUCCESS;
  }

  /**
   * Counts filled slots, not item totals.
   */
  public int occupiedCargoSlots() {
    return (int) this.itemStacks.stream().filter(stack -> !stack.isEmpty()).count();
  }

  @Override public void openCustomInventoryScreen(Player player) { player.openMenu(this); }
  @Override public Component getDisplayName() { return Component.translatable("container.pelnevio.rover"); }

  @Override
  public @Nullable AbstractContainerMenu createMenu(
      int containerId, Inventory inventory, Player player) {
    // One row of nine matches CARGO_SLOTS.
    return new ChestMenu(MenuType.GENERIC_9x1, containerId, inventory, this, 1);
  }

  /**
   * Container calls go to ContainerEntity's chest-vehicle helpers over itemStacks; the loot table
   * methods hold no state, so no loot is ever generated.
   */
  @Override public int getContainerSize() { return MarsRoverRules.CARGO_SLOTS; }
  @Override public boolean isEmpty() { return ContainerEntity.super.isEmpty(); }
  @Override public ItemStack getItem(int slot) { return this.getChestVehicleItem(slot); }
  @Override public ItemStack removeItem(int slot, int amount) { return this.removeChestVehicleItem(slot, amount); }
  @Override public ItemStack removeItemNoUpdate(int slot) { return this.removeChestVehicleItemNoUpdate(slot); }
  @Override public void setItem(int slot, ItemStack stack) { this.setChestVehicleItem(slot, stack); }
  @Override public @Nullable SlotAccess getSlot(int slot) { return this.getChestVehicleSlot(slot); }
  @Override public void setChanged() { }
  @Override public boolean stillValid(Player player) { return this.isChestVehicleStillValid(player); }
  @Override public void clearContent() { this.clearChestVehicleContent(); }
  @Override public @Nullable ResourceKey<LootTable> getContainerLootTable() { return null; }
  @Override public void setContainerLootTable(@Nullable ResourceKey<LootTable> lootTable) { }
  @Override public long getContainerLootTableSeed() { return 0L; }
  @Override public void setContainerLootTableSeed(long lootTableSeed) { }
  @Override public NonNullList<ItemStack> getItemStacks() { return this.itemStacks; }
  @Override public void clearItemStacks() {
    // Replaces the list rather than emptying it, giving fresh empty slots before a load.
    this.itemStacks = NonNullList.withSize(MarsRoverRules.CARGO_SLOTS, ItemStack.EMPTY);
  }
}
