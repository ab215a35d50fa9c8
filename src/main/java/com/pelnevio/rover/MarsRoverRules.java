/*
 * Plain-Java numbers and formulas that the rover entity uses: clamping charge and health, single
 * drain and charge steps, wheel angle per distance, and per-tick speed. The timing constants agree
 * with one another: 100 one-percent drains × 60 ticks = 6,000, 50 two-percent charges × 40 ticks =
 * 2,000, and 50 × 200 power = 10,000.
 */
package com.pelnevio.rover;

/** Pure rover rules kept outside Minecraft types. */
public final class MarsRoverRules {
  public static final double BEDROCK_MOVEMENT_ATTRIBUTE = 0.3D;
  public static final double ROVER_SPEED_MULTIPLIER = 2.0D;
  public static final double MOVEMENT_ACCELERATION_PER_TICK = 0.06D;
  public static final double MOVEMENT_DRAG = 0.91D;
  /**
   * Equals the steady speed that full input approaches, 0.06 / (1 − 0.91) ≈ 0.667 blocks per tick,
   * so the clamp only trims rounding.
   */
  public static final double MAX_MOVEMENT_SPEED = 0.6666666666666669D;
  public static final float MAX_TURN_DEGREES_PER_TICK = 16.0F;
  /**
   * One block of travel turns a wheel 183.35°, about 3.2 radians.
   */
  public static final float WHEEL_DEGREES_PER_BLOCK = 183.35F;

  public static final float COLLISION_WIDTH = 1.85F;
  public static final float COLLISION_HEIGHT = 1.2F;
  public static final float MAX_UP_STEP = 1.0625F;
  public static final float THIRD_PERSON_CAMERA_RADIUS = 4.5F;

  public static final float MAX_HEALTH = 12.0F;
  public static final int MIN_CHARGE = 0;
  public static final int MAX_CHARGE = 100;
  public static final int DRAIN_STEP_PERCENT = 1;
  public static final int DRAIN_STEP_TICKS = 60;
  public static final int CHARGE_STEP_PERCENT = 2;
  public static final int CHARGE_STEP_TICKS = 40;
  public static final int FULL_DISCHARGE_TICKS = 6_000;
  public static final int FULL_CHARGE_TICKS = 2_000;
  public static final int BATTERY_COST_PER_CHARGE_STEP = 200;
  public static final int FULL_BATTERY_COST = 10_000;
  public static final int POWER_LINK_RADIUS = 10;
  public static final int CARGO_SLOTS = 9;
  public static final int SEATS = 2;

  private MarsRoverRules() {}

  public static int clampCharge(int charge) {
    return Math.max(MIN_CHARGE, Math.min(MAX_CHARGE, charge));
  }

  public static int drain(int charge) {
    return clampCharge(charge - DRAIN_STEP_PERCENT);
  }

  public static int charge(int charge) {
    return clampCharge(charge + CHARGE_STEP_PERCENT);
  }

  /**
   * Non-finite input counts as full health, not zero.
   */
  public static float clampHealth(float health) {
    if (!Float.isFinite(health)) {
      return MAX_HEALTH;
    }
    return Math.max(0.0F, Math.min(MAX_HEALTH, health));
  }

  /**
   * Example: 0.5 blocks gives about 1.6 radians.
   */
  public static float wheelRadiansForDistance(double distance) {
    return (float) (distance * Math.toRadians(WHEEL_DEGREES_PER_BLOCK));
  }

  /** Advances one server tick of the Rover's longitudinal movement. */
  public static double nextMovementSpeed(double previousSpeed, double input) {
    double nextSpeed = previousSpeed * MOVEMENT_DRAG
        + MOVEMENT_ACCELERATION_PER_TICK * input;
    return Math.max(-MAX_MOVEMENT_SPEED, Math.min(MAX_MOVEMENT_SPEED, nextSpeed));
  }
}
