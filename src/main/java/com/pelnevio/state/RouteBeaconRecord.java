/*
 * Records where a route beacon sits, in which dimension and whether it was generated, as an
 * immutable value with a codec for saving it.
 */
package com.pelnevio.state;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * A route beacon's position in a dimension and whether it was generated.
 */
public record RouteBeaconRecord(ResourceKey<Level> dimension, BlockPos position, boolean generated) {
    /**
     * generated may be missing and then reads as false; dimension and position are required.
     */
    public static final Codec<RouteBeaconRecord> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            RocketStateCodecs.DIMENSION_KEY.fieldOf("dimension").forGetter(RouteBeaconRecord::dimension),
            BlockPos.CODEC.fieldOf("position").forGetter(RouteBeaconRecord::position),
            Codec.BOOL.optionalFieldOf("generated", false).forGetter(RouteBeaconRecord::generated)
    ).apply(instance, RouteBeaconRecord::new));

    public RouteBeaconRecord {
        Objects.requireNonNull(dimension, "dimension");
        // immutable() stores a fixed copy when given a mutable position, so later moves of the
        // caller's position do not change this record.
        position = Objects.requireNonNull(position, "position").immutable();
    }

    public static RouteBeaconRecord at(ResourceKey<Level> dimension, BlockPos position, boolean generated) {
        return new RouteBeaconRecord(dimension, position, generated);
    }
}
