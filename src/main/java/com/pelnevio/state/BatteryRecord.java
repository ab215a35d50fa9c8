/*
 * Immutable, codec-serializable snapshot of one battery: the dimension and block position it
 * belongs to, its stored charge and the tick of its last update. The compact constructor
 * normalizes every instance, decoded ones included, so charge stays within 0 to 24,000 units and
 * the tick is never negative.
 */
package com.pelnevio.state;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record BatteryRecord(ResourceKey<Level> dimension, BlockPos position, int chargeUnits, long lastUpdateTick) {
    public static final int MAX_CHARGE_UNITS = 24_000;
    /**
     * Dimension and position are required, while a missing charge or last_update_tick decodes as
     * 0.
     */
    public static final Codec<BatteryRecord> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            RocketStateCodecs.DIMENSION_KEY.fieldOf("dimension").forGetter(BatteryRecord::dimension),
            BlockPos.CODEC.fieldOf("position").forGetter(BatteryRecord::position),
            Codec.INT.optionalFieldOf("charge", 0).forGetter(BatteryRecord::chargeUnits),
            Codec.LONG.optionalFieldOf("last_update_tick", 0L).forGetter(BatteryRecord::lastUpdateTick)
    ).apply(instance, BatteryRecord::new));

    public BatteryRecord {
        // Stores an immutable position so a mutable BlockPos passed in cannot change the record
        // later.
        position = position.immutable();
        chargeUnits = sanitizeCharge(chargeUnits);
        lastUpdateTick = Math.max(0L, lastUpdateTick);
    }

    public static BatteryRecord empty(ResourceKey<Level> dimension, BlockPos position, long lastUpdateTick) {
        return new BatteryRecord(dimension, position, 0, lastUpdateTick);
    }

    /**
     * The new charge goes through the compact constructor, so an out-of-range value is clamped
     * rather than rejected.
     */
    public BatteryRecord withChargeUnits(int chargeUnits, long lastUpdateTick) {
        return new BatteryRecord(dimension, position, chargeUnits, lastUpdateTick);
    }

    /**
     * Integer division truncates: 12,000 units gives 50, and 239 units gives 0.
     */
    public int chargePercent() {
        return chargeUnits * 100 / MAX_CHARGE_UNITS;
    }

    public boolean empty() {
        return chargeUnits <= 0;
    }

    public boolean full() {
        return chargeUnits >= MAX_CHARGE_UNITS;
    }

    /**
     * Clamps into range; e.g. -5 becomes 0 and 30,000 becomes 24,000.
     */
    public static int sanitizeCharge(int chargeUnits) {
        return Math.clamp(chargeUnits, 0, MAX_CHARGE_UNITS);
    }
}
